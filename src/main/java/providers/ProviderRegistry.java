package providers;

import android.app.Activity;

import credentials.CredentialProvider;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the passkey provider that the app's dependencies bring, listed for java.util.ServiceLoader.
 */
public final class ProviderRegistry {
    public final Activity activity;
    public final int flags;

    public ProviderRegistry(Activity activity, int flags) {
        this.activity = activity;
        this.flags = flags;
    }

    /** The first provider on the class path, null when there is none. */
    public static CredentialProvider findProvider(ProviderRegistry registry, Object request) {
        Iterator<CredentialProvider> providers = ServiceLoader.load(CredentialProvider.class, CredentialProvider.class.getClassLoader()).iterator();
        return providers.hasNext() ? providers.next() : null;
    }
}
