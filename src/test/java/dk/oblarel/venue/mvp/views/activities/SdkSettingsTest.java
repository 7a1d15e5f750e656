package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertFalse;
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
 * The SDK's settings menu, opened from the card's header: its items act on the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {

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
    public void settingsMenuChangesThePinAndResetsTheWallet() throws Exception {
        MyPrivatraActivity activity = Robolectric.buildActivity(MyPrivatraActivity.class,
                MyPrivatraActivity.newInstance(RuntimeEnvironment.getApplication(), "venue.localhost", "venueapp", null))
                .setup().get();
        Screen screen = new Screen(activity);
        screen.text("Welcome");
        screen.chooseFirstPin("1234");
        ImageView barcode = screen.view(R.id.barcode);
        screen.await("the barcode image", () -> barcode.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) barcode.getDrawable()).getBitmap() != null);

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
