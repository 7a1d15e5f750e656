package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;

import com.huawei.hms.fido_bioauthn_androidx.FaceAuthenticator;

/**
 * FaceManager. Checks and runs 3D face authentication.
 *
 */
public final class FaceManager {
    /**
     * canAuth() and auth() pass straight through to this authenticator.
     */
    public final FaceAuthenticator authenticator;

    /**
     * The authenticator is built once here and shared by every later canAuth() and auth() call.
     */
    public FaceManager(Context context) {
        authenticator = new FaceAuthenticator(context);
    }

    /**
     * Checks if the user can authenticate with the face.
     *
     * @return 0 if auth can be performed, 1 when the hardware is not supported, 11 when no face
     * is enrolled, 1002 when the device or OS version does not support face authentication.
     */
    public int canAuth() {
        // The code comes straight from the authenticator, unchanged.
        return authenticator.canAuth();
    }

    /**
     * Starts face authentication; the result arrives at the callback.
     */
    public void auth(CryptoObject crypto, CancellationSignal cancel, int flags, BioAuthnCallback callback, Handler handler) {
        // Every argument is handed over unchanged. Cancel a running authentication through the
        // given signal.
        authenticator.auth(crypto, cancel, flags, callback, handler);
    }
}
