package errors;

public final class NoCredentialError extends GetErrorBase {
    public NoCredentialError(String message) {
        super("no_credential", message);
    }
}
