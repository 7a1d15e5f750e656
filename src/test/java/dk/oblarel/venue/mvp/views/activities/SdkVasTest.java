package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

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
        screen.newWallet("1234");
        awaitBarcode(screen);

        // the footer's web view stays hidden until its page has loaded, which takes a browser
        WebView footer = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(footer);
        screen.await("the footer page", () -> web.getLastLoadedUrl() != null);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("https://localhost:18446/vas#?retailer="));

        Object bridge = web.getJavascriptInterface("privatra");
        Method scanCode = bridge.getClass().getMethod("native_bc_scan_code");
        scanCode.invoke(bridge);
        screen.view(R.id.preview);
    }
}
