package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.privatra.sdk.ui.R;
import sdkui.Screen;
import sdkui.SdkTest;

/**
 * The SDK's settings menu, opened from the card's header: its items act on the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest extends SdkTest {

    @Test
    public void settingsMenuChangesThePinAndResetsTheWallet() throws Exception {
        MyPrivatraActivity activity = start().get();
        Screen screen = new Screen(activity);
        screen.newWallet("1234");
        awaitBarcode(screen);

        screen.click("Settings");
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
        screen.click("Reset wallet");
        screen.text("Reset wallet?");
        assertTrue(server.hasWallet());
        screen.clickButton("Reset wallet");
        screen.text("Reset done");
        assertFalse(server.hasWallet());
        screen.clickButton("Close");
        screen.text("Welcome");
    }
}
