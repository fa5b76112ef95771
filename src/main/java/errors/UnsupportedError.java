package errors;

public final class UnsupportedError extends CreateErrorBase {
    public UnsupportedError(String message) {
        super("unsupported", message);
    }
}
