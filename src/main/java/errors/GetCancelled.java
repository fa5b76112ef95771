package errors;

public final class GetCancelled extends GetErrorBase {
    public GetCancelled(String message) {
        super("cancelled", message);
    }
}
