package domerrors;

/**
 * Why a WebAuthn request was refused; the subclasses name the causes that get their own code.
 */
public class DomErrorCause {
}
