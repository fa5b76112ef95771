package errors;

public final class CreateInterrupted extends CreateErrorBase {
    public CreateInterrupted(String message) {
        super("interrupted", message);
    }
}
