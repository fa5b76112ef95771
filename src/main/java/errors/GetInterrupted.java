package errors;

public final class GetInterrupted extends GetErrorBase {
    public GetInterrupted(String message) {
        super("interrupted", message);
    }
}
