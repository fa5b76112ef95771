package errors;

/**
 * A failed get request: a message and a short fixed type string of its kind.
 */
public abstract class GetErrorBase extends Exception {
    private final String type;

    protected GetErrorBase(String type, String message) {
        super(message);
        this.type = type;
    }

    public final String type() {
        return this.type;
    }
}
