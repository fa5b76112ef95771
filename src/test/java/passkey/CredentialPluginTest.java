/*
 * Exercises the activity's CredentialPlugin through handleRequest under Robolectric and collects
 * the replies as the strings PasskeyExample's printer forms. Credential-service answers come from
 * StandInPasskeyProvider, which posts each one to the main looper rather than replying during the
 * call, so tests run idle() before reading an answer and skip it to keep a request in flight.
 * Tests also read and set plugin.pendingRequest, the slot that holds the request in flight. They
 * build ResultCallback by hand to feed it outcomes and errors directly. Each test uses its own rp
 * id, so a passkey left in the provider's static store cannot answer another test's get.
 */
package passkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.util.Base64;

import androidx.credentials.CreatePasswordResponse;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialInterruptedException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.CreateCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.credentials.exceptions.domerrors.DataError;
import androidx.credentials.exceptions.domerrors.InvalidStateError;
import androidx.credentials.exceptions.domerrors.SecurityError;
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;

import credentials.CredentialRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import responses.ResponseCallback;

import tech.fookstar.fortswift_client_ui_flutter.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CredentialPluginTest {
    private MainActivity activity;
    private CredentialPlugin plugin;

    @Before
    public void startActivity() {
        // setup() runs onCreate, so the tests use the plugin the activity built, with the activity
        // as its context.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = activity.credentialPlugin;
    }

    /** Sends a call; its replies come as the example prints them, without the method. */
    private List<String> send(String method, String requestJson) throws Exception {
        List<String> replies = new ArrayList<>();
        // A null requestJson sends an empty map, so the plugin sees no key at all; any other
        // string, even a blank one, is sent as the value.
        plugin.handleRequest(new CredentialRequest(method, requestJson == null ? Collections.emptyMap() : Collections.singletonMap("requestJson", requestJson)), replies(replies));
        return replies;
    }

    private static ResponseCallback replies(List<String> lines) {
        // The method name is empty, so every line starts with " -> "; stripping it leaves, for
        // example, "succeed true".
        return PasskeyExample.printer("", line -> lines.add(line.substring(" -> ".length())));
    }

    private static String create(String rpId) {
        // The provider reads rp.id and user.id from these options and echoes the challenge into
        // clientDataJSON.
        return "{\"challenge\":\"Yw\",\"rp\":{\"id\":\"" + rpId + "\"},\"user\":{\"id\":\"dQ\",\"name\":\"ada\"}}";
    }

    private static void idle() {
        // Runs everything posted to the main looper, which is when the provider's answers, and so
        // the plugin's replies, arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startedActivityAnswersAnUnknownMethodWithNotImplemented() throws Exception {
        // The plugin answers an unhandled method at once, without idle().
        assertEquals("[notImplemented]", send("signOut", null).toString());
    }

    @Test
    public void createRegistersAPasskey() throws Exception {
        List<String> replies = send("createCredential", create("create.example"));
        // No reply arrives before the looper runs, because the provider posts its answer.
        assertTrue(replies.isEmpty());
        idle();
        JSONObject credential = new JSONObject(replies.get(0).substring("succeed ".length()));
        assertEquals("public-key", credential.getString("type"));
        // A finished request clears the slot, so the next call is not refused as busy.
        assertNull(plugin.pendingRequest);
    }

    @Test
    public void getSignsInWithTheCreatedPasskeyAndCarriesItsChallenge() throws Exception {
        send("createCredential", create("get.example"));
        idle();
        // The provider returns the first stored credential whose rp id equals this rpId, and its
        // clientDataJSON carries this call's challenge, not the one from create.
        List<String> replies = send("getCredential", "{\"challenge\":\"Z2V0\",\"rpId\":\"get.example\"}");
        idle();
        JSONObject response = new JSONObject(replies.get(0).substring("succeed ".length())).getJSONObject("response");
        String clientData = new String(Base64.decode(response.getString("clientDataJSON"), Base64.URL_SAFE));
        assertEquals("{\"type\":\"webauthn.get\",\"challenge\":\"Z2V0\"}", clientData);
        // Nothing is stored for other.example, so the provider's TYPE_NO_CREDENTIAL error reaches
        // the caller as no_credential, with the platform type string as details.
        List<String> other = send("getCredential", "{\"rpId\":\"other.example\"}");
        idle();
        assertEquals("[fail no_credential | no passkey for other.example | android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL]", other.toString());
    }

    @Test
    public void cancelFailsTheCallInFlightAndDropsItsLateAnswer() throws Exception {
        // Without idle() this get stays pending in the plugin's slot.
        List<String> inFlight = send("getCredential", "{\"rpId\":\"cancel.example\"}");
        // A request is pending, so cancel answers true at once.
        assertEquals("[succeed true]", send("cancel", null).toString());
        idle();
        // inFlight holds exactly one reply, the cancellation, so the provider's later answer adds
        // nothing.
        assertEquals("[fail cancelled | cancelled by client | null]", inFlight.toString());
        // With nothing pending, cancel answers false.
        assertEquals("[succeed false]", send("cancel", null).toString());
    }

    @Test
    public void refusesBusyAndBadRequests() throws Exception {
        send("createCredential", create("busy.example"));
        // The create is still pending because the looper hasn't run, so the get is refused as busy
        // even though its JSON is well formed.
        assertEquals("[fail busy | a passkey request is already in flight | null]", send("getCredential", "{}").toString());
        // The create is still pending, yet this reply is bad_request rather than busy, so the
        // blank check runs before the busy check.
        assertEquals("[fail bad_request | requestJson is required | null]", send("getCredential", " ").toString());
        idle();
        // Truncated JSON fails during the call, before any idle; the third " | " part, details, is
        // the exception's simple class name.
        assertEquals("IllegalArgumentException", send("createCredential", "{\"rp\":").get(0).split(" \\| ")[2]);
        // A request that fails before reaching the service leaves no pending slot behind.
        assertNull(plugin.pendingRequest);
    }

    @Test
    public void watchRefusesCreateAndReleasesTheSlot() throws Exception {
        // With the watch feature declared, the plugin refuses createCredential immediately,
        // without idle(), and releases the slot.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WATCH, true);
        List<String> replies = send("createCredential", create("watch.example"));
        assertEquals("[fail unavailable | createCredential is not supported on this device | androidx.credentials.TYPE_CREATE_CREDENTIAL_UNSUPPORTED_EXCEPTION]", replies.toString());
        assertNull(plugin.pendingRequest);
    }

    /**
     * Kind 0 is used with create outcomes and kind 1 with get outcomes. The callback's
     * PendingRequest is never put in the plugin's slot, and only the first reply is returned.
     */
    private String reply(int kind, Object outcome, boolean error) {
        List<String> replies = new ArrayList<>();
        ResultCallback callback = new ResultCallback(plugin, new PendingRequest(new CancellationSignal(), replies(replies)), kind);
        if (error) {
            callback.onError(outcome);
        } else {
            callback.onResult(outcome);
        }
        return replies.get(0);
    }

    /** The reply to an error that isn't a DOM error: its code, message and type. */
    private void assertFailed(int kind, String code, Exception error) {
        // A non-DOM error reports its type string as details; DOM errors, asserted directly below,
        // report the DOM error's name instead.
        String type = error instanceof CreateCredentialException ? ((CreateCredentialException) error).getType() : ((GetCredentialException) error).getType();
        assertEquals("fail " + code + " | " + error.getMessage() + " | " + type, reply(kind, error, true));
    }

    @Test
    public void eachErrorKindGetsItsCode() {
        assertFailed(0, "cancelled", new CreateCredentialCancellationException("c"));
        assertFailed(0, "interrupted", new CreateCredentialInterruptedException("i"));
        assertFailed(0, "unavailable", new CreateCredentialProviderConfigurationException("n"));
        assertFailed(0, "failed", new CreateCredentialUnknownException("f"));
        // A DOM error maps by its inner error: SecurityError becomes origin_mismatch, and
        // InvalidStateError becomes already_registered only for create, while for get it falls to
        // dom_error like DataError does.
        assertEquals("fail origin_mismatch | o | SecurityError", reply(0, new CreatePublicKeyCredentialDomException(new SecurityError(), "o"), true));
        assertEquals("fail already_registered | a | InvalidStateError", reply(0, new CreatePublicKeyCredentialDomException(new InvalidStateError(), "a"), true));
        assertEquals("fail dom_error | d | DataError", reply(0, new CreatePublicKeyCredentialDomException(new DataError(), "d"), true));
        assertFailed(1, "no_credential", new NoCredentialException("n"));
        assertFailed(1, "cancelled", new GetCredentialCancellationException("c"));
        assertFailed(1, "interrupted", new GetCredentialInterruptedException("i"));
        assertFailed(1, "unavailable", new GetCredentialUnsupportedException("u"));
        assertEquals("fail origin_mismatch | o | SecurityError", reply(1, new GetPublicKeyCredentialDomException(new SecurityError(), "o"), true));
        assertEquals("fail dom_error | a | InvalidStateError", reply(1, new GetPublicKeyCredentialDomException(new InvalidStateError(), "a"), true));
    }

    @Test
    public void otherCredentialTypesAreUnexpected() {
        // A successful answer that is not a public-key credential fails as unexpected_credential,
        // with the credential's type string as the message.
        assertEquals("fail unexpected_credential | " + PasswordCredential.TYPE_PASSWORD_CREDENTIAL + " | null", reply(0, new CreatePasswordResponse(), false));
        assertEquals("fail unexpected_credential | " + PasswordCredential.TYPE_PASSWORD_CREDENTIAL + " | null", reply(1, new GetCredentialResponse(new PasswordCredential("ada", "pw")), false));
    }

    @Test
    public void anOldAnswerLeavesANewerRequestsSlot() {
        // The callback below gets its own PendingRequest, so finishing it must leave this newer
        // request in the slot rather than clearing whatever is there.
        PendingRequest newer = new PendingRequest(new CancellationSignal(), replies(new ArrayList<>()));
        plugin.pendingRequest = newer;
        reply(0, new CreatePublicKeyCredentialResponse("{}"), false);
        assertSame(newer, plugin.pendingRequest);
    }
}
