package credentials;

public final class RawGetRequest {
    public final String json;

    public RawGetRequest(String json) {
        this.json = json;
    }
}
