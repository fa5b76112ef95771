package domexceptions;

import domerrors.DomErrorCause;

import errors.CreateErrorBase;

/**
 * A create request refused with a WebAuthn DOM error.
 */
public final class CreateDomException extends CreateErrorBase {
    public final DomErrorCause domError;

    public CreateDomException(DomErrorCause domError, String message) {
        super("dom", message);
        this.domError = domError;
    }
}
