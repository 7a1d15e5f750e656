/*
 * Sets up a device on which the SDK's BlueBuy flow can run: permissions granted, Bluetooth LE
 * present and enabled, location providers on, and a vending machine installed on the adapter that
 * advertises itself. A BlueBuy server supplies the products. After a new wallet is made, scanning
 * the machine's connect code leads through choosing a product and swiping to pay, and the test
 * ends when the machine reports one product dropped. The server is stopped in finally, so its port
 * is freed when a step fails.
 */
package dk.oblarel.venue.mvp.views.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import at.privatra.sdk.bluetooth.ShadowVendingMachineGatt;
import at.privatra.sdk.bluetooth.VendingMachineStandIn;
import at.privatra.sdk.ui.R;
import bluebuy.BlueBuyServer;
import sdkui.Screen;
import sdkui.SdkTest;

/**
 * BlueBuy through the SDK: a machine's connect code, scanned, opens the BlueBuy flow, which finds
 * the machine stand-in, connects, shows its products from the BlueBuy stand-in, and asks to pay
 * the machine's merchant for the one chosen; swiping pays it through the token service and the
 * machine drops the product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVendingMachineGatt.class)
public class SdkBlueBuyTest extends SdkTest {

    @Test
    public void scannedMachineDropsThePaidProduct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera, Bluetooth and location permissions are all granted up front, so no
        // permission request stops the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth LE support, an enabled adapter and both location providers are set because a
        // BLE scan on Android needs location turned on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The machine is tied to this adapter under the address and the name that the scanned code
        // carries.
        VendingMachineStandIn machine = VendingMachineStandIn.install(adapter, "00:11:22:33:44:55", "bf-cola-01");
        machine.advertise(adapter, -60);
        BlueBuyServer blueBuy = new BlueBuyServer(BlueBuyServer.PORT);
        try {
            Screen screen = new Screen(start().get());
            screen.newWallet("1234");
            awaitBarcode(screen);

            // The code's ssid parameter names the machine installed above; that is how the flow
            // finds it.
            scan(screen, "https://venue.example/connect?ssid=bf-cola-01");

            screen.text("Choose product");
            // The product is chosen by its price text.
            screen.click("€2.50");
            screen.text("Venue Kiosk");
            screen.text("Swipe to pay");
            screen.swipeToPay(R.id.confirmButton);
            // getVended must reach exactly 1: one payment, one product dropped.
            screen.await("the machine's drop", () -> machine.getVended() == 1);
            screen.text("Load a new barcode for the next payment.");
        } finally {
            blueBuy.stop();
        }
    }
}
