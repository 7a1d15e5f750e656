/*
 * Reports whether biometric authentication is available. Below API 23 it returns 1004, the same
 * code rejectIfUnsupported sends; from API 23 it returns the status from
 * BiometricManager.canAuthenticate.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;

/**
 * Checks whether biometric authentication can be used on this device.
 */
public final class BiometricChecker {
    public final BiometricManager manager;

    public BiometricChecker(Context context) {
        manager = BiometricManager.from(context);
    }

    public int getAuthStatus() {
        if (Build.VERSION.SDK_INT < 23) {
            return 1004;
        }
        return manager.canAuthenticate();
    }
}
