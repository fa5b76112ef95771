package domerrors;

public final class OriginMismatch extends DomErrorCause {
}
