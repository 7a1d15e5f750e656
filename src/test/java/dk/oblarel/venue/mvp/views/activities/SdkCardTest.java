package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkui.Screen;
import sdkui.SdkTest;

/**
 * A suspended card in the card pager: its overlay offers to delete it, and deleting removes it from
 * the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCardTest extends SdkTest {

    @Test
    public void suspendedCardIsDeletedThroughItsOverlay() throws Exception {
        // The card is suspended before the activity starts, so the first load of the wallet shows
        // it that way.
        server.setCardState("card-1", "SUSPENDED");
        MyPrivatraActivity activity = start().get();
        Screen screen = new Screen(activity);
        screen.newWallet("1234");

        // the pager opens on the first card of the wallet
        screen.text("Card suspended");
        screen.clickButton("Delete card");
        screen.text("Do you really want to delete this card?");
        screen.clickButton("Delete");
        screen.await("the card gone from the wallet", () -> !server.cardIds().contains("card-1"));
        // Only the suspended card is deleted, and the other one stays in the wallet.
        assertTrue(server.cardIds().contains("card-2"));
    }
}
