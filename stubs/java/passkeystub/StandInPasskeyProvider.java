/*
 * Stand-in for the passkey provider service that a device answers through (a sign-in service with
 * its system sheet). It is not the real service: it keeps the credentials it creates in memory and
 * computes every answer from the request it gets.
 */
package passkeystub;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import credentials.CreateRequest;
import credentials.CreateSuccess;
import credentials.CredentialProvider;
import credentials.GetRequest;
import credentials.GetResult;
import credentials.GetSuccess;
import credentials.OutcomeCallback;

import domerrors.AlreadyRegistered;
import domerrors.DomErrorCause;

import domexceptions.CreateDomException;
import domexceptions.GetDomException;

import errors.CreateCancelled;
import errors.GetCancelled;
import errors.NoCredentialError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInPasskeyProvider implements CredentialProvider {
    /** Credential id to {rp id, user id}, for all instances, as a device's store would be. */
    private static final Map<String, String[]> CREDENTIALS = new LinkedHashMap<>();

    @Override
    public void onCreateCredential(Activity activity, CreateRequest request, CancellationSignal signal, Executor executor, OutcomeCallback callback) {
        answerLater(signal, executor, callback, new CreateCancelled("create cancelled by the user"), e -> new CreateDomException(new DomErrorCause(), e.getMessage()), () -> {
            JSONObject options = request.options;
            String rpId = options.getJSONObject("rp").getString("id");
            String userId = options.getJSONObject("user").getString("id");
            JSONArray exclude = options.optJSONArray("excludeCredentials");
            for (String held : CREDENTIALS.keySet()) {
                if (lists(exclude, held)) {
                    return new CreateDomException(new AlreadyRegistered(), "a listed credential is already registered");
                }
            }
            String id = credentialId(rpId + ":" + userId);
            CREDENTIALS.put(id, new String[]{rpId, userId});
            return new CreateSuccess(response(id, "webauthn.create", options).toString());
        });
    }

    @Override
    public void onGetCredential(Activity activity, GetRequest request, CancellationSignal signal, Executor executor, OutcomeCallback callback) {
        answerLater(signal, executor, callback, new GetCancelled("get cancelled by the user"), e -> new GetDomException(new DomErrorCause(), e.getMessage()), () -> {
            JSONObject options = request.options;
            JSONArray allow = options.optJSONArray("allowCredentials");
            for (Map.Entry<String, String[]> entry : CREDENTIALS.entrySet()) {
                if (entry.getValue()[0].equals(options.optString("rpId")) && (allow == null || allow.length() == 0 || lists(allow, entry.getKey()))) {
                    JSONObject response = response(entry.getKey(), "webauthn.get", options);
                    response.getJSONObject("response").put("userHandle", entry.getValue()[1]);
                    return new GetResult(new GetSuccess(response.toString()));
                }
            }
            return new NoCredentialError("no passkey for " + options.optString("rpId"));
        });
    }

    private interface Answer {
        Object compute() throws Exception;
    }

    /**
     * Answers after the caller has returned, as the system sheet would. Options it can't read are
     * refused with a DOM error.
     */
    private static void answerLater(CancellationSignal signal, Executor executor, OutcomeCallback callback, Exception cancelled, Function<Exception, Exception> refused, Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(() -> {
            Object outcome;
            try {
                outcome = signal.isCanceled() ? cancelled : answer.compute();
            } catch (Exception e) {
                outcome = refused.apply(e);
            }
            if (outcome instanceof Exception) {
                callback.onError(outcome);
            } else {
                callback.onResult(outcome);
            }
        }));
    }

    /** Whether a list of credential descriptors names the id. */
    private static boolean lists(JSONArray descriptors, String id) throws JSONException {
        for (int i = 0; descriptors != null && i < descriptors.length(); i++) {
            if (id.equals(descriptors.getJSONObject(i).getString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject response(String id, String type, JSONObject options) throws JSONException {
        String clientData = new JSONObject().put("type", type).put("challenge", options.optString("challenge")).toString();
        return new JSONObject().put("id", id).put("rawId", id).put("type", "public-key")
                .put("response", new JSONObject().put("clientDataJSON", base64Url(clientData.getBytes(StandardCharsets.UTF_8))));
    }

    private static String credentialId(String key) throws Exception {
        return base64Url(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
