package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.business.notification.BCUIEventKt;
import at.privatra.sdk.ui.business.notification.BCUiEvent;
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnConfirmPayment;
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnPaymentSuccessful;
import sdkui.Screen;
import sdkui.SdkTest;

/**
 * A payment at the till: the token service announces it, the card shows it and the user swipes
 * to confirm it; the host hears of it as a tracking event.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPaymentTest extends SdkTest {

    @Test
    public void announcedPaymentIsConfirmedBySwiping() throws Exception {
        MyPrivatraActivity activity = start().get();
        Screen screen = new Screen(activity);
        screen.newWallet("1234");
        awaitBarcode(screen);

        // the host hears of the SDK's tracking events as local broadcasts
        List<BCUiEvent> tracked = new ArrayList<>();
        // this is registered before the order is announced, so the confirm event is caught; the
        // check below expects it first in the list.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // each broadcast is turned back into the SDK's event type, so the checks can test
                // its class.
                tracked.add(BCUIEventKt.toBCUiEvent(intent));
            }
        }, new IntentFilter("BCUiTrackingEvent"));

        // this announces 250 DKK at "Kiosk" for card-1. The answer is the order's id, which is
        // used to read the order's state on the server.
        String orderId = onceJoined(screen, () -> server.announceOrder("card-1", 250, "DKK", "Kiosk"));
        // the card shows the payment; a tap turns to the page where the merchant is confirmed
        screen.view(R.id.paymentView).findViewById(R.id.root).performClick();
        screen.text("Kiosk");
        screen.swipeToPay(R.id.confirmButton);
        screen.await("the approved order", () -> "approved".equals(server.orderState(orderId)));
        // the token service announces the outcome, which the card shows and the host hears of
        screen.text("Payment successful");
        // local broadcasts are delivered on the main looper, so await runs it until the success
        // event has arrived.
        screen.await("the success's tracking event", () -> tracked.stream().anyMatch(event -> event instanceof BCUiTrackingEventOnPaymentSuccessful));
        // the confirm event comes before every other one, the success event included.
        assertTrue(tracked.get(0) instanceof BCUiTrackingEventOnConfirmPayment);
        // one swipe, one approval
        assertEquals(1, server.orderAnswers());
    }
}
