/*
 * Stand-in for the device's credential service (a sign-in service with its system sheet), which
 * Credential Manager reaches through android.credentials.CredentialManager. It is not the real
 * service: Robolectric puts it in that class's place (robolectric.properties names it), it keeps
 * the credentials it creates in memory and computes every answer from the request it gets.
 */
package passkeystub;

import android.content.Context;
import android.credentials.CreateCredentialException;
import android.credentials.CreateCredentialRequest;
import android.credentials.CreateCredentialResponse;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.OutcomeReceiver;

import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.domerrors.DataError;
import androidx.credentials.exceptions.domerrors.InvalidStateError;
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CredentialManager.class, minSdk = 34)
public class StandInPasskeyProvider {
    /** Credential id to {rp id, user id}, for all instances, as a device's store would be. */
    private static final Map<String, String[]> CREDENTIALS = new LinkedHashMap<>();

    /**
     * In this stub the context is never used and no sheet appears, unlike CredentialManager, which
     * uses the context to launch the provider's UI; the request is also always read as a passkey
     * creation, whatever its type.
     */
    @Implementation
    protected void createCredential(Context context, CreateCredentialRequest request, CancellationSignal signal, Executor executor, OutcomeReceiver<CreateCredentialResponse, CreateCredentialException> callback) {
        String dom = CreatePublicKeyCredentialDomException.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION + "/";
        answerLater(signal, executor, callback, new CreateCredentialException(CreateCredentialException.TYPE_USER_CANCELED, "create cancelled by the user"),
                e -> new CreateCredentialException(dom + DataError.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DATA_ERROR, e.getMessage()), () -> {
            JSONObject options = new JSONObject(request.getCredentialData().getString(CreatePublicKeyCredentialRequest.BUNDLE_KEY_REQUEST_JSON));
            String rpId = options.getJSONObject("rp").getString("id");
            String userId = options.getJSONObject("user").getString("id");
            JSONArray exclude = options.optJSONArray("excludeCredentials");
            for (String held : CREDENTIALS.keySet()) {
                if (lists(exclude, held)) {
                    return new CreateCredentialException(dom + InvalidStateError.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_INVALID_STATE_ERROR, "a listed credential is already registered");
                }
            }
            String id = credentialId(rpId + ":" + userId);
            CREDENTIALS.put(id, new String[]{rpId, userId});
            Bundle data = new Bundle();
            // This registration response holds only id, rawId, type and clientDataJSON, with no
            // origin in the client data; a WebAuthn registration response also carries an
            // attestation object.
            data.putString(CreatePublicKeyCredentialResponse.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON, response(id, "webauthn.create", options).toString());
            return new CreateCredentialResponse(data);
        });
    }

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal signal, Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        answerLater(signal, executor, callback, new GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "get cancelled by the user"),
                e -> new GetCredentialException(GetPublicKeyCredentialDomException.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION + "/" + DataError.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DATA_ERROR, e.getMessage()), () -> {
            // Only the first credential option is read, whereas CredentialManager offers every
            // option in the request to providers.
            JSONObject options = new JSONObject(request.getCredentialOptions().get(0).getCredentialRetrievalData().getString(GetPublicKeyCredentialOption.BUNDLE_KEY_REQUEST_JSON));
            JSONArray allow = options.optJSONArray("allowCredentials");
            for (Map.Entry<String, String[]> entry : CREDENTIALS.entrySet()) {
                if (entry.getValue()[0].equals(options.optString("rpId")) && (allow == null || allow.length() == 0 || lists(allow, entry.getKey()))) {
                    // The assertion has no authenticatorData or signature, which every WebAuthn
                    // assertion carries.
                    JSONObject response = response(entry.getKey(), "webauthn.get", options);
                    response.getJSONObject("response").put("userHandle", entry.getValue()[1]);
                    Bundle data = new Bundle();
                    data.putString(PublicKeyCredential.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON, response.toString());
                    return new GetCredentialResponse(new Credential(PublicKeyCredential.TYPE_PUBLIC_KEY_CREDENTIAL, data));
                }
            }
            return new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no passkey for " + options.optString("rpId"));
        });
    }

    private interface Answer {
        Object compute() throws Exception;
    }

    /**
     * Answers after the caller has returned, as the system sheet would. Options it can't read are
     * refused with a DOM error.
     */
    @SuppressWarnings("unchecked")
    private static <R, E extends Throwable> void answerLater(CancellationSignal signal, Executor executor, OutcomeReceiver<R, E> callback, E cancelled, Function<Exception, E> refused, Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(() -> {
            Object outcome;
            try {
                outcome = signal.isCanceled() ? cancelled : answer.compute();
            } catch (Exception e) {
                outcome = refused.apply(e);
            }
            if (outcome instanceof Throwable) {
                callback.onError((E) outcome);
            } else {
                callback.onResult((R) outcome);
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
