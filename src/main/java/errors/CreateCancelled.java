package errors;

public final class CreateCancelled extends CreateErrorBase {
    public CreateCancelled(String message) {
        super("cancelled", message);
    }
}
