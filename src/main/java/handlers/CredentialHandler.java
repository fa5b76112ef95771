/*
 * One entry point for every method call: the request carries a method name and arguments, and
 * replies go to the callback, possibly after handleRequest has returned.
 */
package handlers;

import android.content.pm.PackageManager;

import credentials.CredentialRequest;

import org.json.JSONException;

import responses.ResponseCallback;

/**
 * Answers the method calls that the screens' engine sends to the Android side.
 */
public interface CredentialHandler {
    void handleRequest(CredentialRequest request, ResponseCallback callback) throws PackageManager.NameNotFoundException, JSONException;
}
