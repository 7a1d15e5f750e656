package dk.oblarel.venue.mvp.views.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import at.privatra.sdk.ui.R;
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
        Screen screen = new Screen(start().get());
        screen.newWallet("1234");
        awaitBarcode(screen);

        screen.click("Scan");
        DecoratedBarcodeView preview = screen.view(R.id.preview);
        // this device has no camera frames: the code reaches the scanner as its decoder hands it on
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        screen.await("the scanner decoding", () -> {
            try {
                return callback.get(preview.getBarcodeView()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ((BarcodeCallback) callback.get(preview.getBarcodeView())).barcodeResult(
                new BarcodeResult(new Result("VENUE-42", null, null, BarcodeFormat.QR_CODE), null));

        screen.text("Code received");
        screen.text("Code VENUE-42 was registered.");
    }
}
