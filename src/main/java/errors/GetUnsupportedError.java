package errors;

public final class GetUnsupportedError extends GetErrorBase {
    public GetUnsupportedError(String message) {
        super("unsupported", message);
    }
}
