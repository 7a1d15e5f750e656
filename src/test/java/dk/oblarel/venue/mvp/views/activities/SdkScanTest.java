package dk.oblarel.venue.mvp.views.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdkui.Screen;
import sdkui.SdkTest;

/**
 * The SDK's QR scanner: a code that the camera's decoder reads goes to the token service with the
 * card, and the service's answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkScanTest extends SdkTest {

    @Test
    public void scannedCodeIsAnsweredByTheTokenService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MyPrivatraActivity> controller = start();
        Screen screen = new Screen(controller.get());
        screen.newWallet("1234");
        awaitBarcode(screen);

        scan(screen, "VENUE-42");

        screen.text("Code received");
        screen.text("Code VENUE-42 was registered.");
        // the screen turns while the answer shows, and the SDK starts again at its PIN
        controller.recreate();
        new Screen(controller.get()).text("Enter your PIN");
    }
}
