/*
 * Walks the SDK's PIN view through two visits to one wallet. On the first, two differing entries
 * are refused without creating a wallet, and matching entries create it. Between the visits the
 * token manager's shared instance is locked and the activity is destroyed, so the second start
 * asks for the PIN. There a wrong PIN is counted and the pad is cleared, and only the right PIN
 * unlocks the wallet and shows the barcode.
 */
package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.ui.R;
import sdkui.Screen;
import sdkui.SdkTest;

/**
 * The wallet's PIN in the SDK's PIN view: two entries that differ are refused, and a locked wallet
 * opens only with its PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPinTest extends SdkTest {

    @Test
    public void differingEntriesAreRefusedAndTheLockedWalletOpensOnlyWithItsPin() throws Exception {
        ActivityController<MyPrivatraActivity> first = start();
        Screen screen = new Screen(first.get());
        screen.click("Let's go");
        screen.text("Choose a PIN");
        screen.typePin("1234");
        screen.text("Repeat your PIN");
        // A differing repeat must leave no wallet on the server, and the view goes back to
        // choosing a PIN.
        screen.typePin("5678");
        screen.text("The PINs do not match.");
        assertFalse(server.hasWallet());

        screen.text("Choose a PIN");
        screen.typePin("1234");
        screen.text("Repeat your PIN");
        screen.typePin("1234");
        // Two skips pass the screens between the confirmed PIN and the card's barcode.
        screen.click("Skip");
        screen.text("Your card on your phone");
        screen.clickButton("Skip");
        awaitBarcode(screen);
        assertTrue(server.hasWallet());

        // the next visit finds the wallet locked
        BCTokenManager.Instance.get().lock();
        first.pause().stop().destroy();
        ActivityController<MyPrivatraActivity> verify = start();
        screen = new Screen(verify.get());
        screen.text("Enter your PIN");
        screen.typePin("9999");
        // The failed count is polled because the check ends later; its checked exception is turned
        // into an AssertionError so that the lambda can throw it.
        screen.await("the refused PIN", () -> {
            try {
                return BCTokenManager.Instance.get().getNumOfFailedUnlocks() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        View clear = verify.get().findViewById(R.id.buttonClear);
        // The clear button hides once the typed digits are wiped, so the right PIN is entered on
        // an empty pad.
        screen.await("the emptied number pad", () -> !clear.isShown());
        // After a wrong PIN the wallet must still be locked.
        assertFalse(BCTokenManager.Instance.get().isUnlocked());
        screen.typePin("1234");
        awaitBarcode(screen);
        assertTrue(BCTokenManager.Instance.get().isUnlocked());
    }
}
