/*
 * Drives BCBluetoothManager through scanning, connecting, product choice, payment and vending
 * under Robolectric. VendingMachineStandIn devices are installed on the shadow Bluetooth adapter,
 * and a BlueBuyServer on a local port serves as the manager's host. setUp grants permissions,
 * enables Bluetooth LE, resets the manager singleton and records manager callbacks into events.
 * listen records one machine's connection and product callbacks as strings into machineEvents.
 * Every step waits through await until a given number of events has arrived, so the tests read
 * both lists by index in callback order.
 */
package at.privatra.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bluebuy.BlueBuyServer;
import localserver.LocalHttpsServer;

/**
 * Scan, connect, buy and vend through BCBluetoothManager, with the vending machine stand-in on
 * Robolectric's Bluetooth and the BlueBuy API replacement on localhost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVendingMachineGatt.class)
public class BCBluetoothManagerTest {

    private Application app;
    private BluetoothAdapter adapter;
    private BlueBuyServer server;
    private BCBluetoothManager manager;
    /**
     * Holds each found machine, then a copy of the final list when the scan finishes, or the
     * missing-permission array; indexes assume this order.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Done once for the class, before any server in setUp starts.
     */
    @BeforeClass
    public static void trustLocalCertificate() {
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission the callback could report, so onBluetoothPermissionMissing is
        // not expected to fire; if it did, the events indexes read by the tests would shift.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // the SDK keeps one manager for the process; each test starts with a new one
        Field instance = BCBluetoothManager.Instance.class.getDeclaredField("implInstance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; clearing it lets Instance.init build a
        // manager bound to this test's application and server.
        instance.set(null, null);

        server = new BlueBuyServer(0);
        // The host carries the port read back from the server, so no fixed port is needed.
        manager = BCBluetoothManager.Instance.init(app, BCBluetoothManager.Environment.STAGING, "localhost:" + server.getPort());
        manager.setCallback(new BCBluetoothManager.BCBluetoothManagerCallback() {
            @Override
            public void didFindVendingMachine(BCVendingMachine vendingMachine) {
                events.add(vendingMachine);
            }

            @Override
            public void didFinishScanForVendingMachines(List<BCVendingMachine> vendingMachines, Exception e) {
                events.add(new ArrayList<>(vendingMachines));
            }

            @Override
            public void onBluetoothPermissionMissing(String[] requiredPermissions) {
                events.add(requiredPermissions);
            }
        });
    }

    @After
    public void stopServer() {
        // Stops each test's server so it does not outlive the test.
        server.stop();
    }

    /**
     * Runs the main looper while the background tasks work, until done: its clock goes on as fast
     * as the real one, so the manager's timeouts do not run out before a slow first handshake.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        // One minute at most. Each turn advances the paused main looper by 5 ms and sleeps 5 ms so
        // background threads can progress; a timeout reports both event lists.
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        assertTrue("timed out; events: " + events + ", machine events: " + machineEvents, done.getAsBoolean());
    }

    private BCVendingMachine scanFor(VendingMachineStandIn machine) throws InterruptedException {
        machine.advertise(adapter, -60);
        manager.startScanForVendingMachines();
        // The first event is the found machine; after the stop, the finish callback with the list
        // arrives as the second.
        await(() -> events.size() == 1);
        manager.stopScanForVendingMachines();
        await(() -> events.size() == 2);
        return (BCVendingMachine) events.get(0);
    }

    private final List<Object> machineEvents = new ArrayList<>();

    private void listen(BCVendingMachine vendingMachine) {
        vendingMachine.setConnectionCallback(new BCVendingMachine.BCVendingMachineConnectionCallback() {
            @Override
            public void didConnect(BCVendingMachine vendingMachine, Exception exception) {
                machineEvents.add("connected " + exception);
            }

            @Override
            public void didDisconnect(BCVendingMachine vendingMachine, Exception reason) {
                machineEvents.add("disconnected");
            }
        });
        vendingMachine.setProductCallback(new BCVendingMachine.BCVendingMachineProductCallback() {
            @Override
            public void requestPayment(BCVendingMachine vendingMachine, Exception exception) {
                machineEvents.add("payment requested " + exception);
            }

            @Override
            public void didDropProduct(BCVendingMachine vendingMachine, Exception exception) {
                machineEvents.add(exception == null ? "dropped" : exception.getMessage());
            }
        });
    }

    /** The machine that a scan finds, listened to and connected with a barcode. */
    private BCVendingMachine connectByBarcode(VendingMachineStandIn machine) throws InterruptedException {
        BCVendingMachine vendingMachine = scanFor(machine);
        listen(vendingMachine);
        // The connect produces one machine event, the didConnect entry.
        vendingMachine.connect("barcode");
        await(() -> machineEvents.size() == 1);
        return vendingMachine;
    }

    @Test
    public void scanConnectBuyAndVend() throws Exception {
        VendingMachineStandIn machine = VendingMachineStandIn.install(adapter, "00:11:22:33:44:55", "bf-cola-01");
        // The headphones advertise a stronger signal (-40 against -60), yet the finished list is
        // expected to hold one entry, so only the vending machine is reported.
        VendingMachineStandIn headphones = VendingMachineStandIn.install(adapter, "00:11:22:33:44:66", "Headphones");
        headphones.advertise(adapter, -40);
        machine.advertise(adapter, -60);
        manager.startScanForVendingMachines();
        await(() -> events.size() == 1);
        manager.stopScanForVendingMachines();
        await(() -> events.size() == 2);

        BCVendingMachine vendingMachine = (BCVendingMachine) events.get(0);
        // The name the manager reports for the advertised "bf-cola-01".
        assertEquals("Cola machine, north stand", vendingMachine.getName());
        assertEquals(1, ((List<?>) events.get(1)).size());

        listen(vendingMachine);
        vendingMachine.connect("barcode");
        await(() -> machineEvents.size() == 1);
        assertEquals("connected null", machineEvents.get(0));
        List<BCVendingMachineProduct> products = vendingMachine.getProducts();
        assertEquals(2, products.size());

        // A choice made in the app yields a payment request with the app-side state
        // APP_PRODUCT_SELECTED, plus the amount and merchant checked below.
        vendingMachine.didSelectProduct(products.get(0));
        await(() -> machineEvents.size() == 2);
        assertEquals("payment requested null", machineEvents.get(1));
        assertEquals(BCVendingMachineState.APP_PRODUCT_SELECTED, vendingMachine.getState());
        assertEquals(250, vendingMachine.getAmount());
        assertEquals("Venue Kiosk", vendingMachine.getMerchant());

        // Paying with the machine's own token yields the third event, and the machine counts
        // exactly one vend.
        vendingMachine.finalizePayment(vendingMachine.getToken(), "payment payload");
        await(() -> machineEvents.size() == 3);
        assertEquals("dropped", machineEvents.get(2));
        assertEquals(1, machine.getVended());
        assertEquals(BCVendingMachineState.VENDING_COMPLETE, vendingMachine.getState());
    }

    @Test
    public void productChosenOnTheMachineIsPaidAndVended() throws Exception {
        VendingMachineStandIn machine = VendingMachineStandIn.install(adapter, "00:11:22:33:44:99", "bf-cola-01");
        BCVendingMachine vendingMachine = connectByBarcode(machine);

        // A choice made on the machine reaches the app as a payment request with state
        // PRODUCT_SELECTED, unlike the app-side choice in scanConnectBuyAndVend.
        machine.choose(12);
        await(() -> machineEvents.size() == 2);
        assertEquals("payment requested null", machineEvents.get(1));
        assertEquals(BCVendingMachineState.PRODUCT_SELECTED, vendingMachine.getState());
        assertEquals(180, vendingMachine.getAmount());

        vendingMachine.finalizePayment(vendingMachine.getToken(), "payment payload");
        await(() -> machineEvents.size() == 3);
        assertEquals("dropped", machineEvents.get(2));
        assertEquals(1, machine.getVended());
    }

    @Test
    public void aMachineMessageInOneNotificationArrives() throws Exception {
        // "SELECT 21 bf-tea" with its start and end byte fits in one notification of 20 bytes
        VendingMachineStandIn machine = VendingMachineStandIn.install(adapter, "00:11:22:33:44:AA", "bf-tea");
        BCVendingMachine vendingMachine = connectByBarcode(machine);

        machine.choose(21);
        await(() -> machineEvents.size() == 2);
        assertEquals("payment requested null", machineEvents.get(1));
        assertEquals(200, vendingMachine.getAmount());
    }

    @Test
    public void machineErrorCodeGivesItsMessage() throws Exception {
        VendingMachineStandIn machine = VendingMachineStandIn.install(adapter, "00:11:22:33:44:77", "BB0042");
        // Set before the scan. The connect still succeeds, and the failure arrives as the
        // didDropProduct exception whose message equals the error_code_1 string; nothing is
        // vended.
        machine.failWith(1);
        BCVendingMachine vendingMachine = scanFor(machine);
        // The manager is expected to report "0042" for the advertised "BB0042".
        assertEquals("0042", vendingMachine.getName());

        listen(vendingMachine);
        vendingMachine.connect("https://localhost/pay");
        await(() -> machineEvents.size() == 2);

        assertEquals("connected null", machineEvents.get(0));
        assertEquals(app.getString(R.string.privatra_sdk_bluetooth_online_error_code_1), machineEvents.get(1));
        assertEquals(0, machine.getVended());
    }

    @Test
    public void unknownMachineIsNotListed() throws Exception {
        VendingMachineStandIn machine = VendingMachineStandIn.install(adapter, "00:11:22:33:44:88", "bf-unknown-02");
        machine.advertise(adapter, -60);
        manager.startScanForVendingMachines();
        // Stopped at once, so only the finish callback is expected. The wait ends on any event,
        // and the asserts then require exactly one event that is an empty list.
        manager.stopScanForVendingMachines();
        await(() -> !events.isEmpty());

        assertEquals(1, events.size());
        assertTrue(((List<?>) events.get(0)).isEmpty());
    }
}
