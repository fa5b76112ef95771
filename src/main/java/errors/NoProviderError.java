package errors;

public final class NoProviderError extends CreateErrorBase {
    public NoProviderError(String message) {
        super("no_provider", message);
    }
}
