/*
 * Checks, under Robolectric, how the biometric classes behave on a device with no biometric
 * hardware and no HMS Core. The capability checks return their no-hardware codes, and the prompt
 * reports a framework error through its callback instead of showing anything. Each test builds its
 * own objects from the Robolectric application or an activity, so the tests share no state.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The biometric checks and prompt on a device with no biometric or face hardware and
 * no HMS Core.
 */
@RunWith(RobolectricTestRunner.class)
public class BioAuthnTest {

    @Test
    public void noBiometricsAndNoFaceSupport() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBiometricManager biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
        // Once the shadow reports that authentication is impossible, neither manager has anything
        // to authenticate with.
        biometrics.setCanAuthenticate(false);

        assertEquals(BioAuthnManager.BIO_AUTHN_ERROR_NO_HARDWARE, new BioAuthnManager(context).canAuth());
        assertEquals(1002, new FaceManager(context).canAuth());
    }

    @Test
    public void promptWithoutHmsCoreReportsFrameworkError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Object> errors = new ArrayList<>();
        // The assertions read the errors list right after auth returns, so they rely on the
        // callback running on the calling thread, which Runnable::run as the executor gives.
        BioAuthnPrompt prompt = new BioAuthnPrompt(activity, Runnable::run, new BioAuthnCallback() {
            @Override
            public void onAuthError(int errorCode, CharSequence errString) {
                errors.add(errorCode);
                errors.add(errString.toString());
            }
        });

        prompt.auth(new BioAuthnPrompt.PromptInfo.Builder().setTitle("Pay").setNegativeButtonText("Cancel").build());

        assertEquals(BioAuthnPrompt.ERROR_HMS_FRAMEWORK_ERROR, errors.get(0));
        // The expected message is built from the library's own resource with "1" appended, so the
        // check follows any translation of that string.
        assertEquals(activity.getString(com.huawei.android.hms.fido.R.string.hms_framework_error) + "1", errors.get(1));
    }
}
