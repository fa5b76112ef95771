package credentials;

import android.app.Activity;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * A passkey provider. It answers once, through the executor, with a result or an error.
 */
public interface CredentialProvider {
    void onGetCredential(Activity activity, GetRequest request, CancellationSignal signal, Executor executor, OutcomeCallback callback);

    void onCreateCredential(Activity activity, CreateRequest request, CancellationSignal signal, Executor executor, OutcomeCallback callback);
}
