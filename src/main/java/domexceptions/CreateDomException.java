package domexceptions;

import domerrors.DomErrorCause;

import errors.CreateErrorBase;

public final class CreateDomException extends CreateErrorBase {
    public final DomErrorCause domError;

    public CreateDomException(DomErrorCause domError, String message) {
        super("dom", message);
        this.domError = domError;
    }
}
