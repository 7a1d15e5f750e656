package sdkui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import at.privatra.sdk.ui.R;
import androidkeystore.AndroidKeyStoreStandIn;
import dk.oblarel.venue.mvp.views.activities.MyPrivatraActivity;
import localserver.LocalHttpsServer;
import tokenapi.TokenServer;

/**
 * The payment SDK's tests start it as the app does, through MyPrivatraActivity, with the token
 * service stand-in on the port of the SDK's production environment.
 */
public abstract class SdkTest {

    protected TokenServer server;

    @BeforeClass
    public static void trustLocalCertificate() {
        // this runs once for the class, so the SDK's HTTPS calls to the local server accept its
        // certificate.
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void startServer() throws Exception {
        // this is installed before each test, so it is in place before any activity starts.
        AndroidKeyStoreStandIn.install();
        // 18446 is the port that the SDK's environment calls, so only one such server can run at a
        // time.
        server = new TokenServer(18446);
    }

    @After
    public void stopServer() throws Exception {
        // the server stops after each test, so the next test can bind the port again.
        server.stop();
    }

    protected static ActivityController<MyPrivatraActivity> start() {
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MyPrivatraActivity.class,
                MyPrivatraActivity.newInstance(RuntimeEnvironment.getApplication(), "venue.localhost", "venueapp", null)).setup();
    }

    /**
     * Opens the scanner and hands it this code as the camera's decoder would: this device has no
     * camera frames.
     */
    protected static void scan(Screen screen, String code) throws Exception {
        screen.click("Scan");
        DecoratedBarcodeView preview = screen.view(R.id.preview);
        // the wait below takes a set callback field to mean that the scanner is decoding. The
        // field is private, so reflection reads it.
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
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * Announces something to the device once it has joined the token service's websocket (the
     * stand-in refuses with IllegalStateException until then), and returns the stand-in's answer.
     */
    public static String onceJoined(Screen screen, Supplier<String> announce) throws InterruptedException {
        // the array lets the condition hand the answer out.
        String[] answer = new String[1];
        screen.await("the device on the websocket", () -> {
            try {
                // the announcement is retried each looper round until the server accepts it. The
                // first success ends the wait, so it is made only once.
                answer[0] = announce.get();
                return true;
            } catch (IllegalStateException notJoinedYet) {
                return false;
            }
        });
        return answer[0];
    }

    /** Waits until the current card shows its barcode, drawn. */
    public static void awaitBarcode(Screen screen) throws InterruptedException {
        ImageView barcode = screen.view(R.id.barcode);
        // the image view shows before its barcode is drawn, so only a drawn bitmap counts.
        screen.await("the barcode image", () -> barcode.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) barcode.getDrawable()).getBitmap() != null);
    }
}
