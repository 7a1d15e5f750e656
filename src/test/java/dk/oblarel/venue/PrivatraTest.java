/*
 * Follows a payment that runs from the app's web pages into the payment SDK and back. The first
 * visit comes from the ticket shop and only creates the wallet. The second comes from the web tab:
 * it unlocks that wallet with its PIN, pays an order announced by the token server, and waits for
 * the tab to load the success page. The local HTTPS trust and the keystore replacement are set up
 * before the token server starts and before the SDK needs them.
 */
package dk.oblarel.venue;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidkeystore.AndroidKeyStoreStandIn;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.MyPrivatraActivity;
import dk.oblarel.venue.mvp.views.activities.WebViewActivity;
import localserver.LocalHttpsServer;
import sdkui.Screen;
import sdkui.SdkTest;
import tokenapi.TokenServer;
import venue.AtLoginTest;
import venueapi.VenueServer;

/** The payment SDK reached from the app's web pages, and back: the kiosk page's deep link, a payment, the success page. */
@RunWith(RobolectricTestRunner.class)
public class PrivatraTest extends AtLoginTest {

    /**
     * A new token server per test, stopped after it, so orders and wallets do not carry over
     * between tests.
     */
    private TokenServer tokens;

    @BeforeClass
    public static void trustLocalCertificate() {
        // Trust is set once for the class, before any test opens an HTTPS connection to the local
        // server.
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void startTokenService() throws Exception {
        // The keystore replacement goes in before the SDK's first key operation.
        AndroidKeyStoreStandIn.install();
        tokens = new TokenServer(18446);
    }

    @After
    public void stopTokenService() throws Exception {
        tokens.stop();
    }

    @Test
    public void kioskPagesDeepLinksOpenTheSdkWhosePaymentLeadsTheWebTabToTheSuccessPage() throws Exception {
        app.logIn("anna@example.com", "secret1");
        MainActivity main = app.await(MainActivity.class);
        // the first visit, from the ticket shop that the dashboard's countdown opens, makes the
        // wallet: the web view hears of that, not of a payment, and stops listening
        app.tap("SEASON START");
        // Following the page's own link sends the deep link through the app's web view handling,
        // as a user's tap would.
        app.followLink(app.await(WebViewActivity.class).findViewById(R.id.webView), "Pay with the app");
        Screen sdk = new Screen(app.await(MyPrivatraActivity.class));
        sdk.newWallet("1234");
        SdkTest.awaitBarcode(sdk);
        // Backing out of the SDK and then the web page returns to the same dashboard, whose web
        // tab is used next.
        app.current().onBackPressed();
        app.await(WebViewActivity.class).onBackPressed();
        app.await(MainActivity.class);

        // the next one, from the web tab, pays
        ((ViewGroup) main.findViewById(R.id.bottomButtonBar)).getChildAt(5).performClick();
        WebView web = main.findViewById(R.id.webView);
        // The tab loads its page in the background, and the link can only be followed once a URL
        // has been loaded.
        app.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        app.followLink(web, "Pay with the app");
        sdk = new Screen(app.await(MyPrivatraActivity.class));
        // The wallet made on the first visit is locked by now, so the SDK asks for the PIN chosen
        // there.
        sdk.text("Enter your PIN");
        sdk.typePin("1234");
        SdkTest.awaitBarcode(sdk);
        String orderId = SdkTest.onceJoined(sdk, () -> tokens.announceOrder("card-1", 250, "DKK", "Kiosk"));
        Screen paying = sdk;
        paying.view(at.privatra.sdk.ui.R.id.paymentView).findViewById(at.privatra.sdk.ui.R.id.root).performClick();
        paying.text("Kiosk");
        paying.swipeToPay(at.privatra.sdk.ui.R.id.confirmButton);
        paying.await("the approved order", () -> "approved".equals(tokens.orderState(orderId)));
        // The success URL is checked on the dashboard's own web view, so the payment's outcome has
        // to reach that tab.
        paying.await("the web tab on the success page",
                () -> ("http://localhost:" + VenueServer.PORT + "/privatra/success").equals(shadowOf(web).getLastLoadedUrl()));
    }
}
