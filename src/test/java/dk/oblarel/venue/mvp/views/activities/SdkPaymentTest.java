package dk.oblarel.venue.mvp.views.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.privatra.sdk.ui.R;
import androidkeystore.AndroidKeyStoreStandIn;
import localserver.LocalHttpsServer;
import sdkui.Screen;
import tokenapi.TokenServer;

/**
 * A payment at the till: the token service announces it, the card shows it and the user swipes
 * to confirm it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPaymentTest {

    private TokenServer server;

    @BeforeClass
    public static void trustLocalCertificate() {
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new TokenServer(18446);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void announcedPaymentIsConfirmedBySwiping() throws Exception {
        MyPrivatraActivity activity = Robolectric.buildActivity(MyPrivatraActivity.class,
                MyPrivatraActivity.newInstance(RuntimeEnvironment.getApplication(), "venue.localhost", "venueapp", null))
                .setup().get();
        Screen screen = new Screen(activity);
        screen.chooseFirstPin("1234");
        ImageView barcode = screen.view(R.id.barcode);
        screen.await("the barcode image", () -> barcode.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) barcode.getDrawable()).getBitmap() != null);

        String[] orderId = new String[1];
        screen.await("the device on the websocket", () -> {
            try {
                orderId[0] = server.announceOrder("card-1", 250, "DKK", "Kiosk");
                return true;
            } catch (IllegalStateException notJoinedYet) {
                return false;
            }
        });
        // the card shows the payment; a tap turns to the page where the merchant is confirmed
        screen.view(R.id.paymentView).findViewById(R.id.root).performClick();
        screen.text("Kiosk");
        View swipe = screen.view(R.id.confirmButton);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, swipe.getWidth(), 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, swipe.getWidth(), 10, 0));
        screen.await("the approved order", () -> "approved".equals(server.orderState(orderId[0])));
    }
}
