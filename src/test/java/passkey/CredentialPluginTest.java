package passkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CancellationSignal;
import android.os.Looper;
import android.util.Base64;

import credentials.CreateResult;
import credentials.CreateSuccess;
import credentials.CredentialRequest;
import credentials.GetData;
import credentials.GetResult;

import domerrors.AlreadyRegistered;
import domerrors.DomErrorCause;
import domerrors.OriginMismatch;

import domexceptions.CreateDomException;
import domexceptions.GetDomException;

import errors.CreateCancelled;
import errors.CreateErrorBase;
import errors.CreateInterrupted;
import errors.GetCancelled;
import errors.GetInterrupted;
import errors.GetUnsupportedError;
import errors.NoCredentialError;
import errors.NoProviderError;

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
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = activity.credentialPlugin;
    }

    /** Sends a call; its replies come as the example prints them, without the method. */
    private List<String> send(String method, String requestJson) throws Exception {
        List<String> replies = new ArrayList<>();
        plugin.handleRequest(new CredentialRequest(method, requestJson == null ? Collections.emptyMap() : Collections.singletonMap("requestJson", requestJson)), replies(replies));
        return replies;
    }

    private static ResponseCallback replies(List<String> lines) {
        return PasskeyExample.printer("", line -> lines.add(line.substring(" -> ".length())));
    }

    private static String create(String rpId) {
        return "{\"challenge\":\"Yw\",\"rp\":{\"id\":\"" + rpId + "\"},\"user\":{\"id\":\"dQ\"}}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startedActivityAnswersAnUnknownMethodWithNotImplemented() throws Exception {
        assertEquals("[notImplemented]", send("signOut", null).toString());
    }

    @Test
    public void createRegistersAPasskey() throws Exception {
        List<String> replies = send("createCredential", create("create.example"));
        assertTrue(replies.isEmpty());
        idle();
        JSONObject credential = new JSONObject(replies.get(0).substring("succeed ".length()));
        assertEquals("public-key", credential.getString("type"));
        assertNull(plugin.pendingRequest);
    }

    @Test
    public void getSignsInWithTheCreatedPasskeyAndCarriesItsChallenge() throws Exception {
        send("createCredential", create("get.example"));
        idle();
        List<String> replies = send("getCredential", "{\"challenge\":\"Z2V0\",\"rpId\":\"get.example\"}");
        idle();
        JSONObject response = new JSONObject(replies.get(0).substring("succeed ".length())).getJSONObject("response");
        String clientData = new String(Base64.decode(response.getString("clientDataJSON"), Base64.URL_SAFE));
        assertEquals("{\"type\":\"webauthn.get\",\"challenge\":\"Z2V0\"}", clientData);
        List<String> other = send("getCredential", "{\"rpId\":\"other.example\"}");
        idle();
        assertEquals("[fail no_credential | no passkey for other.example | no_credential]", other.toString());
    }

    @Test
    public void cancelFailsTheCallInFlightAndDropsItsLateAnswer() throws Exception {
        List<String> inFlight = send("getCredential", "{\"rpId\":\"cancel.example\"}");
        assertEquals("[succeed true]", send("cancel", null).toString());
        idle();
        assertEquals("[fail cancelled | cancelled by client | null]", inFlight.toString());
        assertEquals("[succeed false]", send("cancel", null).toString());
    }

    @Test
    public void refusesBusyAndBadRequests() throws Exception {
        send("createCredential", create("busy.example"));
        assertEquals("[fail busy | a passkey request is already in flight | null]", send("getCredential", "{}").toString());
        assertEquals("[fail bad_request | requestJson is required | null]", send("getCredential", " ").toString());
        idle();
        assertEquals("JSONException", send("createCredential", "{\"rp\":").get(0).split(" \\| ")[2]);
        assertNull(plugin.pendingRequest);
    }

    @Test
    public void watchRefusesCreateAndReleasesTheSlot() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        List<String> replies = send("createCredential", create("watch.example"));
        assertEquals("[fail unavailable | createCredential is not supported on this device | unsupported]", replies.toString());
        assertNull(plugin.pendingRequest);
    }

    private String reply(int ri, Object outcome, boolean error) {
        List<String> replies = new ArrayList<>();
        ResultCallback callback = new ResultCallback(plugin, new PendingRequest(new CancellationSignal(), replies(replies)), ri);
        if (error) {
            callback.onError(outcome);
        } else {
            callback.onResult(outcome);
        }
        return replies.get(0);
    }

    @Test
    public void eachErrorKindGetsItsCode() {
        assertEquals("fail cancelled | c | cancelled", reply(0, new CreateCancelled("c"), true));
        assertEquals("fail interrupted | i | interrupted", reply(0, new CreateInterrupted("i"), true));
        assertEquals("fail unavailable | n | no_provider", reply(0, new NoProviderError("n"), true));
        assertEquals("fail origin_mismatch | o | OriginMismatch", reply(0, new CreateDomException(new OriginMismatch(), "o"), true));
        assertEquals("fail already_registered | a | AlreadyRegistered", reply(0, new CreateDomException(new AlreadyRegistered(), "a"), true));
        assertEquals("fail dom_error | d | DomErrorCause", reply(0, new CreateDomException(new DomErrorCause(), "d"), true));
        assertEquals("fail failed | f | other", reply(0, new CreateErrorBase("other", "f") { }, true));
        assertEquals("fail no_credential | n | no_credential", reply(1, new NoCredentialError("n"), true));
        assertEquals("fail cancelled | c | cancelled", reply(1, new GetCancelled("c"), true));
        assertEquals("fail interrupted | i | interrupted", reply(1, new GetInterrupted("i"), true));
        assertEquals("fail unavailable | u | unsupported", reply(1, new GetUnsupportedError("u"), true));
        assertEquals("fail origin_mismatch | o | OriginMismatch", reply(1, new GetDomException(new OriginMismatch(), "o"), true));
        assertEquals("fail dom_error | a | AlreadyRegistered", reply(1, new GetDomException(new AlreadyRegistered(), "a"), true));
    }

    @Test
    public void otherCredentialTypesAreUnexpected() {
        assertEquals("fail unexpected_credential | password | null", reply(0, new CreateResult("password"), false));
        assertEquals("fail unexpected_credential | password | null", reply(1, new GetResult(new GetData("password")), false));
    }

    @Test
    public void anOldAnswerLeavesANewerRequestsSlot() {
        PendingRequest newer = new PendingRequest(new CancellationSignal(), replies(new ArrayList<>()));
        plugin.pendingRequest = newer;
        reply(0, new CreateSuccess("{}"), false);
        assertSame(newer, plugin.pendingRequest);
    }
}
