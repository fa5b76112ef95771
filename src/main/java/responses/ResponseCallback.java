package responses;

/**
 * The one reply to a method call.
 */
public interface ResponseCallback {
    void succeed(Object result);

    void fail(String code, String message, Object details);

    void notImplemented();
}
