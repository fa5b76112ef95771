package credentials;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateRequest {
    public final JSONObject options;

    public CreateRequest(String json) throws JSONException {
        this.options = new JSONObject(json);
    }
}
