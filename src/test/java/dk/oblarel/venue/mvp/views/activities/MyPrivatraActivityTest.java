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
        // start() launches the hosting activity, and get() gives the instance.
        MyPrivatraActivity activity = start().get();
        Screen screen = new Screen(activity);

        screen.newWallet("1234");
        awaitBarcode(screen);
        // once the cards are loaded the SDK's loading dialog is gone
        screen.await("no loading dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment") == null);
        // The token server has a wallet only once the PIN flow has finished.
        assertTrue(server.hasWallet());
        assertNotNull(screen.text("Venue Card"));
    }
}
