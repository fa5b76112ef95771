/*
 * Bundles what one passkey call needs until it finishes, so that cancellation and the service's
 * answer can each try to reply while only the first to set replied reaches the caller.
 */
package passkey;

import android.os.CancellationSignal;

import responses.ResponseCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The passkey request in flight: its cancellation signal, the caller's callback, and whether the
 * caller has had its one reply.
 */
public final class PendingRequest {
    public final CancellationSignal signal;
    public final ResponseCallback callback;
    public final AtomicBoolean replied = new AtomicBoolean(false);

    public PendingRequest(CancellationSignal signal, ResponseCallback callback) {
        this.signal = signal;
        this.callback = callback;
    }

    /**
     * Fails the caller, only if it has had no reply yet.
     */
    public final void fail(String code, String message, Object details) {
        // compareAndSet flips replied only once, so a second fail, or any path that has already
        // set replied, sends nothing.
        if (this.replied.compareAndSet(false, true)) {
            this.callback.fail(code, message, details);
        }
    }
}
