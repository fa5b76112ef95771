/*
 * A call's outcome: a result, a coded failure, or notImplemented.
 */
package responses;

public interface ResponseCallback {
    void succeed(Object result);

    void fail(String code, String message, Object details);

    void notImplemented();
}
