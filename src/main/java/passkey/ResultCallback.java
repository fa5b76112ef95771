/*
 * Maps the outcome of one provider call onto the reply of the PendingRequest it was created with.
 * Each success or error first clears the plugin's pending slot, but only if the slot still holds
 * this request. Successes reply with the registration or authentication response JSON, guarded by
 * the replied flag; errors and unexpected credential types go through the pending request's fail
 * with a short code, the exception message and a detail string.
 */
package passkey;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialInterruptedException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.credentials.exceptions.domerrors.DomError;
import androidx.credentials.exceptions.domerrors.InvalidStateError;
import androidx.credentials.exceptions.domerrors.SecurityError;
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;

/**
 * Turns one provider outcome into a reply for its pending request. Kind 0 handles create results and
 * errors, and any other kind handles get ones.
 */
public final class ResultCallback implements CredentialManagerCallback {
    public final int kind;
    public final CredentialPlugin plugin;
    /**
     * The request this callback answers, compared by identity with the plugin's pending slot.
     */
    public final PendingRequest completion;

    public ResultCallback(CredentialPlugin plugin, PendingRequest completion, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.completion = completion;
    }

    @Override
    public final void onResult(Object response) {
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException if a get response reaches a kind 0 callback,
                // so the kind must match the provider call it is handed to.
                CreateCredentialResponse createResponse = (CreateCredentialResponse) response;
                // Throws NullPointerException on a null response before the pending slot is
                // touched.
                createResponse.getClass();
                // e.g. cancel request A, start B, then A's late result arrives: the slot holds B,
                // so it stays set.
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                if (createResponse instanceof CreatePublicKeyCredentialResponse) {
                    String registrationJson = ((CreatePublicKeyCredentialResponse) createResponse).getRegistrationResponseJson();
                    registrationJson.getClass();
                    // Only the first outcome reaches the caller.
                    if (this.completion.replied.compareAndSet(false, true)) {
                        this.completion.callback.succeed(registrationJson);
                    }
                    return;
                } else {
                    // A create response that is not a passkey response fails with its type string
                    // as the message.
                    this.completion.fail("unexpected_credential", createResponse.getType(), null);
                    return;
                }
            default:
                GetCredentialResponse getResponse = (GetCredentialResponse) response;
                getResponse.getClass();
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                Credential credential = getResponse.getCredential();
                // Only a PublicKeyCredential succeeds; any other credential type, such as a
                // password, fails as unexpected_credential.
                if (credential instanceof PublicKeyCredential) {
                    String authenticationJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
                    authenticationJson.getClass();
                    // Only the first outcome reaches the caller.
                    if (this.completion.replied.compareAndSet(false, true)) {
                        this.completion.callback.succeed(authenticationJson);
                    }
                    return;
                } else {
                    this.completion.fail("unexpected_credential", credential.getType(), null);
                    return;
                }
        }
    }

    @Override
    public final void onError(Object error) {
        switch (this.kind) {
            case 0:
                CreateCredentialException e = (CreateCredentialException) error;
                e.getClass();
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                // Stays "failed" for any create exception not matched below.
                String code = "failed";
                if (e instanceof CreateCredentialCancellationException) {
                    code = "cancelled";
                } else if (e instanceof CreateCredentialInterruptedException) {
                    code = "interrupted";
                } else if ((e instanceof CreateCredentialProviderConfigurationException) || (e instanceof CreateCredentialUnsupportedException)) {
                    code = "unavailable";
                } else if (e instanceof CreatePublicKeyCredentialDomException) {
                    DomError cause = ((CreatePublicKeyCredentialDomException) e).getDomError();
                    if (cause instanceof SecurityError) {
                        code = "origin_mismatch";
                    } else if (cause instanceof InvalidStateError) {
                        code = "already_registered";
                    } else {
                        code = "dom_error";
                    }
                }
                // The detail is the DomError's simple class name for DOM errors and the
                // exception's type string otherwise, e.g. a SecurityError reply is
                // ("origin_mismatch", message, "SecurityError").
                this.completion.fail(code, e.getMessage(), e instanceof CreatePublicKeyCredentialDomException ? ((CreatePublicKeyCredentialDomException) e).getDomError().getClass().getSimpleName() : e.getType());
                return;
            default:
                GetCredentialException e2 = (GetCredentialException) error;
                e2.getClass();
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                String code2 = "failed";
                // Get has no already_registered case, so an InvalidStateError cause falls into
                // dom_error.
                if (e2 instanceof NoCredentialException) {
                    code2 = "no_credential";
                } else if (e2 instanceof GetCredentialCancellationException) {
                    code2 = "cancelled";
                } else if (e2 instanceof GetCredentialInterruptedException) {
                    code2 = "interrupted";
                } else if ((e2 instanceof GetCredentialProviderConfigurationException) || (e2 instanceof GetCredentialUnsupportedException)) {
                    code2 = "unavailable";
                } else if (e2 instanceof GetPublicKeyCredentialDomException) {
                    DomError cause2 = ((GetPublicKeyCredentialDomException) e2).getDomError();
                    if (cause2 instanceof SecurityError) {
                        code2 = "origin_mismatch";
                    } else {
                        code2 = "dom_error";
                    }
                }
                // Same detail rule as the create branch, using GetPublicKeyCredentialDomException.
                this.completion.fail(code2, e2.getMessage(), e2 instanceof GetPublicKeyCredentialDomException ? ((GetPublicKeyCredentialDomException) e2).getDomError().getClass().getSimpleName() : e2.getType());
                return;
        }
    }
}
