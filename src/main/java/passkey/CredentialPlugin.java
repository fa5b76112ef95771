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

/**
 * Handles passkey method calls. At most one get or create request is in flight at a time, tracked
 * by pendingRequest.
 */
public final class CredentialPlugin implements CredentialHandler {
    public final Activity activity;
    public final MainThreadExecutor mainExecutor;
    /**
     * Volatile so that a clear made on one thread is seen by the next busy check on another.
     */
    public volatile PendingRequest pendingRequest;

    public CredentialPlugin(MainActivity activity) {
        activity.getClass();
        this.activity = activity;
        this.mainExecutor = new MainThreadExecutor(this);
    }

    /**
     * Returns false when nothing is pending. The slot is emptied before signalling, so the
     * request's own callbacks no longer match it and leave the slot alone.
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
        request.getClass();
        String methodName = (String) request.method;
        // Each case value is the String.hashCode of the name checked just below. The equals check
        // guards against collisions, which fall through to notImplemented.
        switch (methodName.hashCode()) {
            case -1367724422:
                if (methodName.equals("cancel")) {
                    // Replies true only if a request was pending and got cancelled.
                    callback.succeed(cancelRequest());
                    return;
                } else {
                    callback.notImplemented();
                    return;
                }
            case -981163955:
                if (methodName.equals("getCredential")) {
                    String sParams = (String) request.getString("requestJson");
                    // Blank input is rejected before the busy check, so a blank request gets
                    // bad_request even while another request is in flight.
                    if (sParams == null || StringsKt.isBlank(sParams)) {
                        callback.fail("bad_request", "requestJson is required", null);
                        return;
                    }
                    if (this.pendingRequest != null) {
                        callback.fail("busy", "a passkey request is already in flight", null);
                        return;
                    }
                    GetCredentialRequest parsedPublicKeyCredentialOptionForGet = null;
                    // Parse errors are reported with the exception's class name and never occupy
                    // the slot.
                    try {
                        parsedPublicKeyCredentialOptionForGet = new GetCredentialRequest(CollectionsKt.listOf(new GetPublicKeyCredentialOption(sParams)));
                    } catch (Throwable e) {
                        callback.fail("bad_request", e.getMessage(), e.getClass().getSimpleName());
                        return;
                    }
                    CancellationSignal signal = new CancellationSignal();
                    PendingRequest pendingRequest = new PendingRequest(signal, callback);
                    // The slot is taken before the provider lookup, so the synchronous no-provider
                    // error below finds it and clears it again.
                    this.pendingRequest = pendingRequest;
                    ResultCallback callbackResultCallback = new ResultCallback(this, pendingRequest, 1);
                    this.activity.getClass();
                    Activity activity = this.activity;
                    MainThreadExecutor executor = this.mainExecutor;
                    CredentialProvider provider = new CredentialProviderFactory(activity).getBestAvailableProvider(parsedPublicKeyCredentialOptionForGet, true);
                    if (provider == null) {
                        // This reaches the reply with the code unavailable.
                        callbackResultCallback.onError(new GetCredentialProviderConfigurationException("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
                    } else {
                        provider.onGetCredential(activity, parsedPublicKeyCredentialOptionForGet, signal, executor, callbackResultCallback);
                    }
                    return;
                }
                callback.notImplemented();
                return;
            case 1142119027:
                if (methodName.equals("createCredential")) {
                    String sParams2 = (String) request.getString("requestJson");
                    if (sParams2 == null || StringsKt.isBlank(sParams2)) {
                        callback.fail("bad_request", "requestJson is required", null);
                        return;
                    }
                    if (this.pendingRequest != null) {
                        callback.fail("busy", "a passkey request is already in flight", null);
                        return;
                    }
                    CreatePublicKeyCredentialRequest createParsed = null;
                    try {
                        createParsed = new CreatePublicKeyCredentialRequest(sParams2);
                    } catch (Throwable e2) {
                        callback.fail("bad_request", e2.getMessage(), e2.getClass().getSimpleName());
                        return;
                    }
                    CancellationSignal signal2 = new CancellationSignal();
                    PendingRequest pendingRequest2 = new PendingRequest(signal2, callback);
                    this.pendingRequest = pendingRequest2;
                    ResultCallback callbackResultCallback2 = new ResultCallback(this, pendingRequest2, 0);
                    Activity activity2 = this.activity;
                    activity2.getClass();
                    Activity activity3 = this.activity;
                    MainThreadExecutor executor2 = this.mainExecutor;
                    // The watch check runs only after a provider is found. Both refusals go
                    // through the callback, so the slot is released.
                    CredentialProvider provider2 = new CredentialProviderFactory(activity2).getBestAvailableProvider(createParsed, true);
                    if (provider2 == null) {
                        callbackResultCallback2.onError(new CreateCredentialProviderConfigurationException("createCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
                    } else if (activity3.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                        // Creating credentials is not offered on watches.
                        callbackResultCallback2.onError(new CreateCredentialUnsupportedException("createCredential is not supported on this device"));
                    } else {
                        provider2.onCreateCredential(activity3, createParsed, signal2, executor2, callbackResultCallback2);
                    }
                    return;
                }
                callback.notImplemented();
                return;
            default:
                callback.notImplemented();
                return;
        }
    }
}
