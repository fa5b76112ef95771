package domerrors;

public final class AlreadyRegistered extends DomErrorCause {
}
