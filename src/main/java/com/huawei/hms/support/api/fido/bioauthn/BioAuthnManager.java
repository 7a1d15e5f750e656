package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;

import com.huawei.hms.fido_bioauthn_androidx.BiometricChecker;

/**
 * BioAuthnManager.
 *
 */
public final class BioAuthnManager {
    /**
     * canAuth() returns this checker's status unchanged, so the code constants below must match
     * the values it reports.
     */
    public final BiometricChecker authenticator;

    /**
     * Return value of {@link #canAuth()} if there is no error.
     */
    public static final int BIO_AUTHN_SUCCESS = 0;

    /**
     * Return value of {@link #canAuth()} if the authenticator(Biometric) is
     * currently not available.
     */
    public static final int BIO_AUTHN_ERROR_HW_UNAVAILABLE = 1;

    /**
     * Return value of {@link #canAuth()} if the user hasn't enrolled any
     * biometric credentials yet.
     */
    public static final int BIO_AUTHN_ERROR_NONE_ENROLLED = 11;

    /**
     * Return value of {@link #canAuth()} if the device doesn't have an authenticator.
     */
    public static final int BIO_AUTHN_ERROR_NO_HARDWARE = 12;

    /**
     * Return value of {@link #canAuth()} if current android version is lower than
     * the required android version.
     */
    public static final int BIO_AUTHN_ERROR_UNSUPPORTED_OS_VER = 1004;

    /**
     * Creates a manager that checks the authenticator availability for the given context.
     */
    public BioAuthnManager(Context context) {
        // The context is only passed on to the checker; this manager keeps no other reference to
        // it.
        authenticator = new BiometricChecker(context);
    }

    /**
     * Checks if the user can authenticate using the authenticator(Biometric).
     *
     * @return BioAuthnManager.BIO_AUTHN_SUCCESS              if auth can be performed.
     * BioAuthnManager.BIO_AUTHN_ERROR_NO_HARDWARE         no authenticator
     * is present.
     * BioAuthnManager.BIO_AUTHN_ERROR_HW_UNAVAILABLE      authenticator is
     * currently not available.
     * BioAuthnManager.BIO_AUTHN_ERROR_NONE_ENROLLED       no authenticator is enrolled.
     * BioAuthnManager.BIO_AUTHN_ERROR_UNSUPPORTED_OS_VER  android
     * version is lower than the required version.
     */
    public int canAuth() {
        // No mapping happens here. Values 1, 11 and 12 equal BioAuthnPrompt's
        // ERROR_HW_UNAVAILABLE, ERROR_NO_BIOMETRICS and ERROR_HW_NOT_PRESENT, and 1004 equals
        // ERROR_UNSUPPORTED_OS_VER.
        return authenticator.getAuthStatus();
    }
}
