package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidkeystore.AndroidKeyStoreStandIn;
import localserver.LocalHttpsServer;
import sdkui.Screen;
import tokenapi.TokenServer;

/**
 * A suspended card in the card pager: its overlay offers to delete it, and deleting removes it from
 * the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCardTest {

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
    public void suspendedCardIsDeletedThroughItsOverlay() throws Exception {
        server.setCardState("card-1", "SUSPENDED");
        MyPrivatraActivity activity = Robolectric.buildActivity(MyPrivatraActivity.class,
                MyPrivatraActivity.newInstance(RuntimeEnvironment.getApplication(), "venue.localhost", "venueapp", null))
                .setup().get();
        Screen screen = new Screen(activity);
        screen.text("Welcome");
        screen.chooseFirstPin("1234");

        // the pager opens on the first card of the wallet
        screen.text("Card suspended");
        screen.clickButton("Delete card");
        screen.text("Do you really want to delete this card?");
        screen.clickButton("Delete");
        screen.await("the card gone from the wallet", () -> !server.cardIds().contains("card-1"));
        assertTrue(server.cardIds().contains("card-2"));
    }
}
