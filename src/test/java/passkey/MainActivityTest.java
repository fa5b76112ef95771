package passkey;

import static org.junit.Assert.assertEquals;

import credentials.CredentialRequest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import responses.ResponseCallback;

import tech.fookstar.fortswift_client_ui_flutter.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startedActivityAnswersAnUnknownMethodWithNotImplemented() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder reply = new StringBuilder();
        activity.credentialPlugin.handleRequest(new CredentialRequest("signOut", Collections.emptyMap()), new ResponseCallback() {
            @Override
            public void succeed(Object result) {
                reply.append("succeed");
            }

            @Override
            public void fail(String code, String message, Object details) {
                reply.append("fail");
            }

            @Override
            public void notImplemented() {
                reply.append("notImplemented");
            }
        });
        assertEquals("notImplemented", reply.toString());
    }
}
