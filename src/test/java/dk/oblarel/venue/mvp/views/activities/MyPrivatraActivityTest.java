package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkui.Screen;
import sdkui.SdkTest;

/**
 * The payment SDK as the app hosts it: MyPrivatraActivity starts the SDK, whose root screen leads
 * a new user from the welcome page through choosing a PIN to the card's barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrivatraActivityTest extends SdkTest {

    @Test
    public void setsUpTheWalletAndShowsTheCardBarcode() throws Exception {
        MyPrivatraActivity activity = start().get();
        Screen screen = new Screen(activity);

        screen.text("Welcome");
        screen.click("Let's go");
        screen.text("Choose a PIN");
        screen.typePin("1234");
        screen.text("Repeat your PIN");
        screen.typePin("1234");
        screen.click("Skip");
        screen.text("Your card on your phone");
        screen.clickButton("Skip");

        awaitBarcode(screen);
        assertTrue(server.hasWallet());
        assertNotNull(screen.text("Venue Card"));
    }
}
