/*
 * Each line of the calls file is a method name, optionally followed by a space and request JSON
 * that becomes the requestJson argument. After each line the main looper runs, so the plugin's
 * answer prints before the next call. A line marked in flight gets its answer only when a later
 * line runs the looper, or never if it is the last line. printer is also what CredentialPluginTest
 * uses to turn replies into strings.
 */
package passkey;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import credentials.CredentialRequest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import responses.ResponseCallback;

import tech.fookstar.fortswift_client_ui_flutter.MainActivity;

/**
 * Does the screens' engine's part: sends each line of the calls file (-Dcalls) to the started
 * activity's plugin and prints each reply. A line ending in " &" stays in flight for the next.
 */
@RunWith(RobolectricTestRunner.class)
public class PasskeyExample {

    @Test
    public void sendCalls() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without -Dcalls the default path is read, relative to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/passkey-calls.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            boolean inFlight = line.endsWith(" &");
            // The marker is the two characters " &", and it is removed before trimming.
            String call = inFlight ? line.substring(0, line.length() - 2) : line;
            // Splits at the first space only, so JSON that contains spaces stays whole.
            String[] parts = call.trim().split(" ", 2);
            Map<String, Object> arguments = new HashMap<>();
            // When only a method name is given, the map stays empty, as in CredentialPluginTest's
            // null case.
            if (parts.length > 1 && !parts[1].isEmpty()) {
                arguments.put("requestJson", parts[1]);
            }
            activity.credentialPlugin.handleRequest(new CredentialRequest(parts[0], arguments), printer(parts[0], System.out::println));
            if (!inFlight) {
                // Replies for calls left in flight also print here, because this runs everything
                // posted so far.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** A callback that hands each reply on as the line the example prints. */
    static ResponseCallback printer(String method, Consumer<String> out) {
        // Each line is the method, " -> ", then the outcome; fail joins code, message and details
        // with " | ", and null details print as "null".
        return new ResponseCallback() {
            @Override
            public void succeed(Object result) {
                out.accept(method + " -> succeed " + result);
            }

            @Override
            public void fail(String code, String message, Object details) {
                out.accept(method + " -> fail " + code + " | " + message + " | " + details);
            }

            @Override
            public void notImplemented() {
                out.accept(method + " -> notImplemented");
            }
        };
    }
}
