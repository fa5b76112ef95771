/*
 * Holds one call's method name and argument map; getString casts, so a non-string value throws
 * ClassCastException and a missing key gives null.
 */
package credentials;

import java.util.Map;

public final class CredentialRequest {
    public final String method;
    public final Map<String, ?> arguments;

    public CredentialRequest(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public String getString(String key) {
        return (String) this.arguments.get(key);
    }
}
