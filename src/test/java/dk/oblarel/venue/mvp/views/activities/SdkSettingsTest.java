package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import sdkui.Screen;
import sdkui.SdkTest;

/**
 * The SDK's settings menu, opened from the card's header: its items act on the SDK's preferences
 * and the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest extends SdkTest {

    @Test
    public void settingsMenuSwitchesSoundChangesThePinSwitchesBiometricsAndResetsTheWallet() throws Exception {
        // this device offers biometrics, so the menu has the biometrics switch
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        MyPrivatraActivity activity = start().get();
        Screen screen = new Screen(activity);
        screen.newWallet("1234");
        awaitBarcode(screen);

        screen.click("Settings");
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("at.privatra.sdk.ui.BCUiSharedPreferences", Context.MODE_PRIVATE);
        screen.click("Sound");
        // The default of true means this passes only once the SDK has stored false under the key.
        screen.await("sound switched off", () -> !preferences.getBoolean("canPlaySound", true));
        screen.click("Change PIN");
        screen.text("Enter your PIN");
        screen.typePin("1234");
        screen.text("Choose a PIN");
        screen.typePin("5678");
        screen.text("Repeat your PIN");
        screen.typePin("5678");
        screen.text("PIN changed");
        screen.clickButton("Close");

        screen.click("Settings");
        screen.click("Biometrics");
        screen.text("Enter your PIN");
        // The PIN is 5678 now, since the change above took effect.
        screen.typePin("5678");
        // The default of false means this passes only once the SDK has stored true.
        screen.await("biometrics switched on", () -> preferences.getBoolean("useBiometrics", false));

        // the wallet's menu from the token service: an entry opens the SDK's web view on its page
        screen.click("Settings");
        screen.click("Terms");
        // loaded searches hidden views too, because this web view shows itself only after a page
        // load that never happens here.
        screen.loaded("https://localhost:18446/pages/terms");
        screen.clickButton("Close");

        screen.click("Settings");
        screen.click("Reset wallet");
        screen.text("Reset wallet?");
        // Checked before confirming, so the false below shows that the reset reached the token
        // service.
        assertTrue(server.hasWallet());
        screen.clickButton("Reset wallet");
        screen.text("Reset done");
        assertFalse(server.hasWallet());
        screen.clickButton("Close");
        screen.text("Welcome");
    }
}
