package credentials;

import org.json.JSONObject;

public final class GetRequest {
    public final JSONObject options;

    public GetRequest(JSONObject options) {
        this.options = options;
    }
}
