package credentials;

public interface OutcomeCallback {
    void onResult(Object result);

    void onError(Object error);
}
