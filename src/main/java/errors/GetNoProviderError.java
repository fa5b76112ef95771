package errors;

public final class GetNoProviderError extends GetErrorBase {
    public GetNoProviderError(String message) {
        super("no_provider", message);
    }
}
