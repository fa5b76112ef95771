package errors;

/**
 * A failed create request: a message and a short fixed type string of its kind.
 */
public abstract class CreateErrorBase extends Exception {
    private final String type;

    protected CreateErrorBase(String type, String message) {
        super(message);
        this.type = type;
    }

    public final String type() {
        return this.type;
    }
}
