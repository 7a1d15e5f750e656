package dk.oblarel.venue.mvp.views.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import at.privatra.sdk.token.BCTokenException;
import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.ui.R;
import sdkui.Screen;
import sdkui.SdkTest;

/**
 * The value-added services footer below the cards: it loads the wallet's page for the retailer,
 * and the page's scripts reach the SDK through the `privatra` bridge (here: open the scanner).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkVasTest extends SdkTest {

    @Test
    public void footerPageOpensTheScannerThroughTheBridge() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyPrivatraActivity activity = start().get();
        Screen screen = new Screen(activity);
        // the footer loads its page when the card view opens: a user reads the tutorial while the
        // new wallet's cards, and with them the footer's address, arrive
        screen.text("Welcome");
        screen.chooseFirstPin("1234");
        screen.text("Your card on your phone");
        screen.await("the footer's address", () -> footerAddress().startsWith("https://localhost:18446/vas"));
        screen.clickButton("Skip");
        awaitBarcode(screen);

        // the footer's web view stays hidden until its page has loaded, which takes a browser
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        screen.await("the footer page", () -> web.getLastLoadedUrl() != null
                && web.getLastLoadedUrl().startsWith("https://localhost:18446/vas/kiosk%20deals#?retailer="));

        Object bridge = web.getJavascriptInterface("privatra");
        Method scanCode = bridge.getClass().getMethod("native_bc_scan_code");
        scanCode.invoke(bridge);
        screen.view(R.id.preview);
    }

    private static String footerAddress() {
        String[] address = {""};
        try {
            BCTokenManager.Instance.get().getBottomSheetWebViewUrl(new BCTokenManager.BCTokenResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    address[0] = String.valueOf(result);
                }

                @Override
                public void onError(BCTokenException error) {
                }
            });
        } catch (BCTokenException notReady) {
            // the token manager is not set up yet
        }
        return address[0];
    }
}
