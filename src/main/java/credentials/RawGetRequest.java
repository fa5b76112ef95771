package credentials;

/**
 * The WebAuthn request options of a get, as the caller sent them.
 */
public final class RawGetRequest {
    public final String json;

    public RawGetRequest(String json) {
        this.json = json;
    }
}
