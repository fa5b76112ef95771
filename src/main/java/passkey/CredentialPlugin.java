/*
 * Runs passkey sign-in and registration through the AndroidX Credential Manager provider APIs, one
 * request at a time. handleRequest dispatches on the method name: getCredential and
 * createCredential check requestJson, refuse to start while another request is pending, store a
 * PendingRequest, then pass the request to the best available provider together with a
 * ResultCallback that clears the pending slot and replies. Provider callbacks run on the
 * activity's UI thread through MainThreadExecutor. cancelRequest clears the slot, signals the
 * provider to stop and fails the pending reply with "cancelled".
 */
package passkey;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CredentialProviderFactory;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;

import credentials.CredentialRequest;

import handlers.CredentialHandler;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONException;

import responses.ResponseCallback;

import tech.fookstar.fortswift_client_ui_flutter.MainActivity;

public final class CredentialPlugin implements CredentialHandler {
    public final Activity activity;
    public final MainThreadExecutor mainExecutor;
    /**
     * Holds at most one in-flight request; volatile, so sets and clears made here, in
     * cancelRequest and in ResultCallback are visible across threads.
     */
    public volatile PendingRequest pendingRequest;

    public CredentialPlugin(MainActivity activity) {
        // Throws NullPointerException when activity is null, before any field is set.
        activity.getClass();
        this.activity = activity;
        this.mainExecutor = new MainThreadExecutor(this);
    }

    /**
     * Returns false when nothing is pending. Because the slot is cleared first, a new request may
     * start at once, and a late provider callback for the cancelled request leaves that new
     * request in place.
     */
    public final boolean cancelRequest() {
        PendingRequest p = this.pendingRequest;
        if (p == null) {
            return false;
        }
        this.pendingRequest = null;
        p.signal.cancel();
        p.fail("cancelled", "cancelled by client", null);
        return true;
    }

    @Override
    public final void handleRequest(CredentialRequest request, ResponseCallback callback) throws PackageManager.NameNotFoundException, JSONException {
        // Throws NullPointerException for a null request.
        request.getClass();
        String methodName = request.method;
        switch (methodName) {
            case "cancel":
                // Replies true when a pending request was cancelled, false otherwise.
                callback.succeed(cancelRequest());
                return;
            case "getCredential":
                String requestJson = request.getString("requestJson");
                // A missing, empty or whitespace-only requestJson is rejected as bad_request
                // before anything is stored.
                if (requestJson == null || StringsKt.isBlank(requestJson)) {
                    callback.fail("bad_request", "requestJson is required", null);
                    return;
                }
                if (this.pendingRequest != null) {
                    callback.fail("busy", "a passkey request is already in flight", null);
                    return;
                }
                GetCredentialRequest getRequest = null;
                // Errors building the request from requestJson surface here; the reply carries the
                // exception message and its simple class name, and no pending request is stored.
                try {
                    getRequest = new GetCredentialRequest(CollectionsKt.listOf(new GetPublicKeyCredentialOption(requestJson)));
                } catch (Throwable e) {
                    callback.fail("bad_request", e.getMessage(), e.getClass().getSimpleName());
                    return;
                }
                CancellationSignal signal = new CancellationSignal();
                PendingRequest pending = new PendingRequest(signal, callback);
                // Stored before the provider lookup, so cancel can reach the request and the
                // no-provider error below frees the slot through the same callback path.
                this.pendingRequest = pending;
                // Kind 1 selects the get branches of ResultCallback.
                ResultCallback getCallback = new ResultCallback(this, pending, 1);
                CredentialProvider provider = new CredentialProviderFactory(this.activity).getBestAvailableProvider(getRequest, true);
                if (provider == null) {
                    // Reported through the callback rather than thrown; ResultCallback maps it to
                    // "unavailable".
                    getCallback.onError(new GetCredentialProviderConfigurationException("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
                } else {
                    provider.onGetCredential(this.activity, getRequest, signal, this.mainExecutor, getCallback);
                }
                return;
            case "createCredential":
                String createJson = request.getString("requestJson");
                if (createJson == null || StringsKt.isBlank(createJson)) {
                    callback.fail("bad_request", "requestJson is required", null);
                    return;
                }
                if (this.pendingRequest != null) {
                    callback.fail("busy", "a passkey request is already in flight", null);
                    return;
                }
                CreatePublicKeyCredentialRequest createRequest = null;
                try {
                    createRequest = new CreatePublicKeyCredentialRequest(createJson);
                } catch (Throwable e) {
                    callback.fail("bad_request", e.getMessage(), e.getClass().getSimpleName());
                    return;
                }
                CancellationSignal createSignal = new CancellationSignal();
                PendingRequest createPending = new PendingRequest(createSignal, callback);
                this.pendingRequest = createPending;
                // Kind 0 selects the create branches of ResultCallback.
                ResultCallback createCallback = new ResultCallback(this, createPending, 0);
                CredentialProvider createProvider = new CredentialProviderFactory(this.activity).getBestAvailableProvider(createRequest, true);
                if (createProvider == null) {
                    // Both this missing-provider case and the watch case below reply with the
                    // "unavailable" code.
                    createCallback.onError(new CreateCredentialProviderConfigurationException("createCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
                } else if (this.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
                    // Creating credentials is not offered on watches.
                    createCallback.onError(new CreateCredentialUnsupportedException("createCredential is not supported on this device"));
                } else {
                    createProvider.onCreateCredential(this.activity, createRequest, createSignal, this.mainExecutor, createCallback);
                }
                return;
            default:
                // Unknown method names get a not-implemented reply and leave any pending request
                // untouched.
                callback.notImplemented();
                return;
        }
    }
}
