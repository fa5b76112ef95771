/*
 * Runs each Credential Manager callback on the plugin activity's UI thread via runOnUiThread.
 */
package passkey;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {

    public final CredentialPlugin plugin;

    public MainThreadExecutor(CredentialPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void execute(final Runnable command) {
        this.plugin.activity.runOnUiThread(command);
    }
}
