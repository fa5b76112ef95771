package domexceptions;

import domerrors.DomErrorCause;

import errors.GetErrorBase;

public final class GetDomException extends GetErrorBase {
    public final DomErrorCause domError;

    public GetDomException(DomErrorCause domError, String message) {
        super("dom", message);
        this.domError = domError;
    }
}
