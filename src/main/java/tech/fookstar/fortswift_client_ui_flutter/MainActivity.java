/*
 * Creates the single CredentialPlugin in onCreate and hands it this activity; tests reach it
 * through the public credentialPlugin field, which is null until onCreate runs.
 */
package tech.fookstar.fortswift_client_ui_flutter;

import android.app.Activity;
import android.os.Bundle;

import passkey.CredentialPlugin;

/**
 * The app's one screen. Its plugin answers the method calls of the engine that draws the screens.
 */
public class MainActivity extends Activity {
    public CredentialPlugin credentialPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.credentialPlugin = new CredentialPlugin(this);
    }
}
