package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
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
 * The payment SDK as the app hosts it: MyPrivatraActivity starts the SDK, whose root screen leads
 * a new user from the welcome page through choosing a PIN to the card's barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrivatraActivityTest {

    private TokenServer server;

    @BeforeClass
    public static void trustLocalCertificate() {
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // the SDK runs in its production environment, whose token service the strings name
        server = new TokenServer(18446);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void setsUpTheWalletAndShowsTheCardBarcode() throws Exception {
        MyPrivatraActivity activity = Robolectric.buildActivity(MyPrivatraActivity.class,
                MyPrivatraActivity.newInstance(RuntimeEnvironment.getApplication(), "venue.localhost", "venueapp", null))
                .setup().get();
        Screen screen = new Screen(activity);

        screen.text("Welcome");
        screen.click("Let's go");
        screen.text("Choose a PIN");
        screen.typePin("1234");
        screen.text("Repeat your PIN");
        screen.typePin("1234");
        screen.click("Skip");

        ImageView barcode = screen.view(R.id.barcode);
        screen.await("the barcode image", () -> barcode.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) barcode.getDrawable()).getBitmap() != null);
        assertTrue(server.hasWallet());
        assertNotNull(screen.text("Venue Card"));
    }
}
