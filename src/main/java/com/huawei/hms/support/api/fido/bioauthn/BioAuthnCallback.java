package com.huawei.hms.support.api.fido.bioauthn;

/**
 * BioAuthnCallback. Receives the results of a biometric authentication.
 *
 */
public abstract class BioAuthnCallback {
    /**
     * Called when an error occurs during authentication, for example when the
     * authentication is canceled by the user or by the system.
     *
     * @param errorCode errorCode
     * @param errString errString
     */
    public void onAuthError(int errorCode, CharSequence errString) {
    }

    /**
     * Called when the authentication failed, for example when the biometric does not match.
     * The user can attempt again.
     */
    public void onAuthFailed() {
    }

    /**
     * Called with help information during authentication, for example when the
     * user moves too fast.
     *
     * @param helpCode     Help code.
     * @param helpString   Help strings for the caller to display to the user.
     */
    public void onAuthHelp(int helpCode, CharSequence helpString) {

    }

    /**
     * Called when the fingerprint or biometric authentication is successful.
     *
     * @param result result
     */
    public void onAuthSucceeded(BioAuthnResult result) {
    }
}
