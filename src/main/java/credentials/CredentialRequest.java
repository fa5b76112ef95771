package credentials;

import java.util.Map;

/**
 * A method call: its name and its named arguments.
 */
public final class CredentialRequest {
    public final String method;
    public final Map<String, ?> arguments;

    public CredentialRequest(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under key, null when absent.
     */
    public String getString(String key) {
        return (String) this.arguments.get(key);
    }
}
