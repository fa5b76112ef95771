package passkey;

import credentials.CreateResult;
import credentials.CreateSuccess;
import credentials.GetData;
import credentials.GetResult;
import credentials.GetSuccess;
import credentials.OutcomeCallback;

import domerrors.AlreadyRegistered;
import domerrors.DomErrorCause;
import domerrors.OriginMismatch;

import domexceptions.CreateDomException;
import domexceptions.GetDomException;

import errors.CreateCancelled;
import errors.CreateErrorBase;
import errors.CreateInterrupted;
import errors.GetCancelled;
import errors.GetErrorBase;
import errors.GetInterrupted;
import errors.GetNoProviderError;
import errors.GetUnsupportedError;
import errors.NoCredentialError;
import errors.NoProviderError;
import errors.UnsupportedError;

/**
 * Turns one provider outcome into a reply for its pending request. ri 0 handles create results and
 * errors, and any other value handles get ones.
 */
public final class ResultCallback implements OutcomeCallback {
    public final int ri;
    public final CredentialPlugin plugin;
    public final PendingRequest completion;

    public ResultCallback(CredentialPlugin plugin, PendingRequest completion, int ri) {
        this.ri = ri;
        this.plugin = plugin;
        this.completion = completion;
    }

    @Override
    public final void onResult(Object resultJson) {
        switch (this.ri) {
            case 0:
                CreateResult result = (CreateResult) resultJson;
                // Throws NullPointerException on a null result before any state changes.
                result.getClass();
                // Clears the in-flight slot only if it still holds this request, so a newer
                // request started after a cancel keeps its slot.
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                if (result instanceof CreateSuccess) {
                    String credential = ((CreateSuccess) result).credential;
                    credential.getClass();
                    // Only the first outcome reaches the caller.
                    if (this.completion.replied.compareAndSet(false, true)) {
                        this.completion.callback.succeed(credential);
                    }
                    return;
                } else {
                    // Any other result type gets the code unexpected_credential along with its
                    // type string.
                    this.completion.fail("unexpected_credential", result.type, null);
                    return;
                }
            default:
                GetResult result2 = (GetResult) resultJson;
                result2.getClass();
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                GetData gd = result2.data;
                if (gd instanceof GetSuccess) {
                    String credential2 = ((GetSuccess) gd).credential;
                    credential2.getClass();
                    // Only the first outcome reaches the caller.
                    if (this.completion.replied.compareAndSet(false, true)) {
                        this.completion.callback.succeed(credential2);
                    }
                    return;
                } else {
                    this.completion.fail("unexpected_credential", (String) gd.type, null);
                    return;
                }
        }
    }

    @Override
    public final void onError(Object inputE) {
        switch (this.ri) {
            case 0:
                CreateErrorBase e = (CreateErrorBase) inputE;
                e.getClass();
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                // Errors outside the listed kinds keep the code failed.
                String code = "failed";
                if (e instanceof CreateCancelled) {
                    code = "cancelled";
                } else if (e instanceof CreateInterrupted) {
                    code = "interrupted";
                } else if ((e instanceof NoProviderError) || (e instanceof UnsupportedError)) {
                    code = "unavailable";
                } else if (e instanceof CreateDomException) {
                    DomErrorCause cause = ((CreateDomException) e).domError;
                    if (cause instanceof OriginMismatch) {
                        code = "origin_mismatch";
                    } else if (cause instanceof AlreadyRegistered) {
                        code = "already_registered";
                    } else {
                        code = "dom_error";
                    }
                }
                // The third value is the DOM error's class name for DOM exceptions and the error's
                // own type string otherwise.
                this.completion.fail(code, e.getMessage(), e instanceof CreateDomException ? ((CreateDomException) e).domError.getClass().getSimpleName() : e.type());
                return;
            default:
                GetErrorBase e2 = (GetErrorBase) inputE;
                e2.getClass();
                if (this.plugin.pendingRequest == this.completion) {
                    this.plugin.pendingRequest = null;
                }
                String code2 = "failed";
                // Unlike create, get has its own no_credential code and no already_registered
                // case.
                if (e2 instanceof NoCredentialError) {
                    code2 = "no_credential";
                } else if (e2 instanceof GetCancelled) {
                    code2 = "cancelled";
                } else if (e2 instanceof GetInterrupted) {
                    code2 = "interrupted";
                } else if ((e2 instanceof GetNoProviderError) || (e2 instanceof GetUnsupportedError)) {
                    code2 = "unavailable";
                } else if (e2 instanceof GetDomException) {
                    DomErrorCause cause2 = ((GetDomException) e2).domError;
                    if (cause2 instanceof OriginMismatch) {
                        code2 = "origin_mismatch";
                    } else {
                        code2 = "dom_error";
                    }
                }
                this.completion.fail(code2, e2.getMessage(), e2 instanceof GetDomException ? ((GetDomException) e2).domError.getClass().getSimpleName() : e2.type());
                return;
        }
    }
}
