package parsing;

import credentials.RawGetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestParser {
    private RequestParser() {
    }

    public static JSONObject parseGet(RawGetRequest raw) throws JSONException {
        return new JSONObject(raw.json);
    }
}
