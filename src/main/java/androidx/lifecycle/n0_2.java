package androidx.lifecycle;

import android.os.CancellationSignal;

import responses.ResponseCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The passkey request in flight: its cancellation signal, the caller's callback, and whether the
 * caller has had its one reply.
 */
public final class n0_2 {
    public final CancellationSignal c;
    public final ResponseCallback d;
    public final AtomicBoolean e = new AtomicBoolean(false);

    public n0_2(CancellationSignal signal, ResponseCallback callback) {
        this.c = signal;
        this.d = callback;
    }

    /**
     * Fails the caller, only if it has had no reply yet.
     */
    public final void c(String code, String message, Object details) {
        if (this.e.compareAndSet(false, true)) {
            this.d.fail(code, message, details);
        }
    }
}
