package credentials;

import org.json.JSONObject;

/**
 * A get request with its parsed WebAuthn request options.
 */
public final class GetRequest {
    public final JSONObject options;

    public GetRequest(JSONObject options) {
        this.options = options;
    }
}
