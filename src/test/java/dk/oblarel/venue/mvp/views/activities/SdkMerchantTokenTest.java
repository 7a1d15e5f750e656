package dk.oblarel.venue.mvp.views.activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.privatra.sdk.ui.R;
import sdkui.Screen;
import sdkui.SdkTest;

/**
 * A merchant asks to save the card: the token service announces the request, the card shows it
 * and the user swipes to approve it; the service's answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkMerchantTokenTest extends SdkTest {

    @Test
    public void merchantsRequestToSaveTheCardIsApprovedBySwiping() throws Exception {
        Screen screen = new Screen(start().get());
        screen.newWallet("1234");
        awaitBarcode(screen);

        // onceJoined retries the announcement until the device is on the token service's
        // websocket. The answer is the request's token, which the state check below uses.
        String token = onceJoined(screen, () -> server.announceMerchantToken("card-1", 0, "DKK", "Fan shop"));
        screen.view(R.id.paymentView).findViewById(R.id.root).performClick();
        screen.text("Save your card at Fan shop?");
        screen.text("Fan shop");
        screen.swipeToPay(R.id.confirmButton);
        // this waits on the server's record rather than the screen, so the approval must have
        // reached the token service.
        screen.await("the confirmed request", () -> "user_confirmed".equals(server.merchantTokenState(token)));
        screen.text("Card saved");
    }
}
