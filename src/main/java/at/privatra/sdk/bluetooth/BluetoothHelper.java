/*
 * Drives Bluetooth Low Energy scanning, connection setup and framed data exchange, and reports
 * every outcome by casting the listener to BCBluetoothManagerImpl. setScanning starts a scan that
 * stops itself after 10 seconds; each new matching device, and later the whole device list, is
 * handed to VendingMachineLoadTask. connect() opens a GATT connection whose callbacks move the
 * state field through CONNECT_GATT, DISCOVER_SERVICES, READ_CHARACTERISTIC and SUCCEEDED, and
 * enable notifications before the manager sends its handshake. Outgoing payloads go out as 20-byte
 * writes paced by write callbacks, incoming notifications are joined until an unescaped end byte,
 * and disconnect() first sends any stored connect payload.
 */
package at.privatra.sdk.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class BluetoothHelper {

    /**
     * Permission sets checked before scanning; setScanning uses the fine-location set from API
     * level 29 and the coarse-location set below it.
     */
    private static final String[] FINE_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] COARSE_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private Context context;
    private BluetoothHelperListener listener;

    /**
     * Obtained once in initialize(); when it is null or disabled, setScanning and stopScan report
     * a failed scan instead of touching the scanner.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Runs the delayed auto-stop of a scan; its queue is emptied on every enable request, so only
     * the most recent 10-second timer fires.
     */
    private Handler stopScanHandler;

    /**
     * Devices accepted during the current scan, one entry per BluetoothDevice; cleared when a new
     * scan starts and passed as a whole to the load task when the scan stops.
     */
    private ArrayList<BCBluetoothDeviceInfo> discoveredDevices = new ArrayList<BCBluetoothDeviceInfo>();
    /** written inside blocks synchronized on the helper object */
    private boolean scanning;

    /** for SDK versions < 21 only */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /** for SDK versions >= 21 only */
    private BluetoothLeScanner leScanner;
    /** for SDK versions >= 21 only */
    private ScanCallback scanCallback;

    /**
     * The current GATT connection; set by connect() and again by the connected and
     * descriptor-write callbacks, and set to null when disconnect() or a close branch releases it.
     */
    private BluetoothGatt gatt;
    /**
     * One callback object shared by every connectGatt call; its methods read and advance the state
     * field.
     */
    private BluetoothGattCallback gattCallback;

    /**
     * Payload that disconnect() sends before it really disconnects; a null argument to connect()
     * keeps the previous value, and it is dropped once sent, after a failed send or on a
     * disconnection in a late setup state.
     */
    private byte[] connectPayload;
    /**
     * True while disconnect() waits for connectPayload to finish writing, so further disconnect()
     * calls return without acting.
     */
    private boolean sending;
    /**
     * Bytes of the current outgoing payload not yet written; null once writeChunk takes the last
     * chunk.
     */
    private byte[] pendingPayload;
    /**
     * Reassembly buffer for notification packets; it keeps the last complete message until a
     * packet that starts a new message replaces it.
     */
    private byte[] receivedPayload;
    /**
     * The last payload given to sendPayload; a complete received message equal to it counts as an
     * echo and is dropped, once per send.
     */
    private byte[] lastSentPayload;

    /**
     * Characteristic found during service discovery; notifications are processed only for this
     * exact object.
     */
    private BluetoothGattCharacteristic characteristic;

    /**
     * All callbacks are built right away, so the context must already be able to provide the
     * Bluetooth system service.
     */
    protected BluetoothHelper(final Context context, final BluetoothHelperListener listener) {
        this.context = context;
        this.listener = listener;
        initialize();
    }

    /**
     * Both handlers are created without a Looper argument, so they post to the looper of the
     * thread that constructs the helper.
     */
    protected void initialize() {
        stopScanHandler = new Handler();
        handler = new Handler();

        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        bluetoothAdapter = bluetoothManager.getAdapter();

        // BluetoothLe API differs between SDK (Lollipop) < 21 and SDK 21 (Lollipop) and up
        if (Build.VERSION.SDK_INT < 21) {
            // Before API level 21 results arrive through the adapter callback; the scan record is
            // ignored and only the device and its signal strength are used.
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    handleScanResult(device, rssi);
                }
            };
        } else {
            // Can be null while the adapter is off, which is why setScanning fetches it again
            // before starting a scan.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            // Only single results are used; batch results and scan failures go to the base class
            // and are otherwise ignored.
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    handleScanResult(device, result.getRssi());
                }
            };
        }

        // Each callback checks or advances the shared state; on a failure it reports to the
        // manager, disconnects or closes the GATT, and records FAILED.
        gattCallback = new BluetoothGattCallback() {

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt,
                                                final BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);

                // Compares object identity with the characteristic stored at discovery; events for
                // any other characteristic, or that arrive before setup reaches SUCCEEDED, are
                // ignored.
                if (characteristic != BluetoothHelper.this.characteristic) {
                    return;
                } else if (state != ConnectionState.SUCCEEDED) {
                    // unexpected characteristic change event
                    return;
                }

                byte[] payload = characteristic.getValue();
                BCBluetoothCrypto.logDebug("BluetoothHelper", "Received characteristic changed notification: " + BCBluetoothCrypto.toHexString(payload));

                dataLog.addEvent(String.format(Locale.US, "onCharacteristicChanged with payload '%s'", BCBluetoothCrypto.toHexString(payload)));

                // A packet starts a new message when nothing is buffered, or when its first byte
                // is 0x02 and the buffer does not end in escape byte 0x10; otherwise it is
                // appended. Example: buffer [02 41] plus packet [42 03] gives [02 41 42 03], while
                // a buffer ending in 10 plus packet [02 05] is appended as an escaped 02.
                byte[] lastBytes = receivedPayload;

                // keep in mind that lastBytes might be null (while payload obviously isn't)
                if ((   // a start byte (0x02) that does not follow an escape byte (0x10) begins a new message
                        payload[0] == 2
                        && (lastBytes == null
                        || lastBytes.length <= 0
                        || lastBytes[lastBytes.length - 1] != 16))
                        || receivedPayload == null) {
                    receivedPayload = payload;
                } else { // payload is part of a longer sequence of data
                    byte[] combinedPayload = new byte[receivedPayload.length + payload.length];
                    System.arraycopy(receivedPayload, 0, combinedPayload, 0, receivedPayload.length);
                    System.arraycopy(payload, 0, combinedPayload, receivedPayload.length, payload.length);
                    receivedPayload = combinedPayload;
                }
                // message ends with an unescaped end byte (0x03)
                if (   receivedPayload.length > 1
                        && receivedPayload[receivedPayload.length-1] == 3
                        && receivedPayload[receivedPayload.length-2] != 16 ) {
                    // Example: [02 41 03] completes here, while [02 10 03] ends in an escaped 03
                    // and keeps collecting. The data trace is finished for every complete message,
                    // echo or not.
                    dataLog.finish();
                    // Clearing lastSentPayload means a second identical message is passed to the
                    // manager as a real reply.
                    if (lastSentPayload != null && receivedPayload != null
                            && Arrays.equals(receivedPayload, lastSentPayload)) {
                        // this is ECHO, yes, we know
                        BCBluetoothCrypto.logDebug("BluetoothHelper", "Received ECHO");
                        lastSentPayload = null;
                    }
                    else {
                        // finished reading characteristic -> return information to the library
                        ((BCBluetoothManagerImpl) listener).onPayloadReceived(gatt, receivedPayload);
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                // The value read is not used; a successful read only leads on to enabling
                // notifications.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    dataLog.addEvent("onCharacteristicRead");
                    // finished successfully, return up info
                    if (!gatt.setCharacteristicNotification(characteristic, true)) {
                        // unable to establish bluetooth connection, most likely due to a non-compatible device
                        connectLog.addEvent("onBluetoothDeviceNotCompatible");
                        connectLog.finish();
                        ((BCBluetoothManagerImpl) listener).onDeviceDisconnectError(gatt.getDevice());

                        disconnect();
                        // Set after disconnect(), which resets state to IDLE, so the later
                        // disconnection event takes the default branch and reports
                        // onGattDisconnected.
                        state = ConnectionState.FAILED;
                        return;
                    }

                    // Notifications are enabled locally and then on the device by writing
                    // ENABLE_NOTIFICATION_VALUE to this descriptor; a missing descriptor or any
                    // refused step counts as an incompatible device.
                    BluetoothGattDescriptor descriptor =
                            characteristic.getDescriptor(
                                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
                            );
                    if (descriptor == null
                            || !descriptor.setValue(
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    )
                            || !gatt.writeDescriptor(descriptor)) {
                        // unable to establish bluetooth connection, most likely due to a non-compatible device
                        connectLog.addEvent("onBluetoothDeviceNotCompatible");
                        connectLog.finish();
                        ((BCBluetoothManagerImpl) listener).onDeviceDisconnectError(gatt.getDevice());

                        disconnect();
                        state = ConnectionState.FAILED;
                        return;
                    }

                    // SUCCEEDED is set as soon as the descriptor write is queued, before
                    // onDescriptorWrite confirms it, so notifications arriving from then on are
                    // processed.
                    state = ConnectionState.SUCCEEDED;
                    ((BCBluetoothManagerImpl) listener).onGattServicesDiscovered(gatt);
                } else {
                    // unable to establish bluetooth connection, most likely due to a non-compatible device
                    connectLog.addEvent("onBluetoothDeviceNotCompatible");
                    connectLog.finish();
                    ((BCBluetoothManagerImpl) listener).onDeviceDisconnectError(gatt.getDevice());

                    disconnect();
                    state = ConnectionState.FAILED;
                }
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt,
                                              final BluetoothGattCharacteristic characteristic,
                                              int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

                // After each successful write the next chunk is written 75 ms later through the
                // handler; when nothing is pending, the whole payload has gone out.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (pendingPayload != null
                            && pendingPayload.length > 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeChunk(gatt, characteristic);
                            }
                        }, 75);
                    }
                    else {
                        BCBluetoothCrypto.logDebug("BluetoothHelper", "onCharacteristicWrite: Full payload sent.");
                        dataLog.addEvent("onBluetoothGattWriteSuccess");
                        dataLog.finish();

                        // the pending disconnect payload was sent, disconnect now
                        if (sending) {
                            sending = false;
                            connectPayload = null;
                            disconnect();
                        }
                    }
                } else {
                    // No further chunks are written after a failed write; the manager only learns
                    // of it through onGattError.
                    dataLog.addEvent("onBluetoothGattWriteError");
                    dataLog.finish();
                    ((BCBluetoothManagerImpl) listener).onGattError(gatt);
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                // call flow: a STATE_CONNECTED GATT connection does not signify data can be transferred already
                // services must always be discovered first, so we call gatt.discoverServices(); after receiving STATE_CONNECTED

                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    Log.i("BluetoothHelper", "State changed to connected: " + state.name());
                    // Only a connection expected in CONNECT_GATT continues setup; one that arrives
                    // in a later or failed state is closed and marked FAILED. IDLE and SUCCEEDED
                    // have no case, so nothing happens in those states.
                    switch (state) {
                        case CONNECT_GATT:
                            connectLog.addEvent("onBluetoothDeviceConnected");
                            connectLog.finish();

                            BluetoothHelper.this.gatt = gatt;

                            // Attempts to discover services after successful connection.
                            gatt.discoverServices();

                            state = ConnectionState.DISCOVER_SERVICES;
                            break;
                        case DISCOVER_SERVICES:
                        case READ_CHARACTERISTIC:
                        case FAILED:
                            // The field is set to null only if it refers to this connection, so a
                            // newer GATT stored by connect() stays open.
                            connectLog.addEvent("onBluetoothDeviceConnected but connecting was stopped already");
                            connectLog.finish();
                            // close GATT connection
                            if (BluetoothHelper.this.gatt == gatt) {
                                BluetoothHelper.this.gatt.close();
                                BluetoothHelper.this.gatt = null;
                            } else {
                                gatt.close();
                            }
                            state = ConnectionState.FAILED;
                            break;
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    Log.i("BluetoothHelper", "State changed to disconnected: " + state.name());
                    switch (state) {
                        case IDLE:
                            // disconnect() already cleaned up, notify the manager and close the GATT
                            ((BCBluetoothManagerImpl) listener).onGattDisconnected(gatt);
                            gatt.close();
                            break;
                        // A drop during connection or discovery is retried with a new connectGatt;
                        // passing null keeps any stored connect payload, and connect() replaces
                        // the gatt field before the old object is closed.
                        case CONNECT_GATT:
                        case DISCOVER_SERVICES:
                            connect(gatt.getDevice(), null);
                            gatt.close();
                            break;
                        // READ_CHARACTERISTIC is marked FAILED and then falls through into the
                        // default cleanup shared with FAILED and SUCCEEDED.
                        case READ_CHARACTERISTIC:
                            state = ConnectionState.FAILED;
                        default:
                            connectPayload = null;
                            connectLog.addEvent("onBluetoothDeviceDisconnected");
                            connectLog.finish();
                            ((BCBluetoothManagerImpl) listener).onGattDisconnected(gatt);
                            if (BluetoothHelper.this.gatt == gatt) {
                                BluetoothHelper.this.gatt.close();
                                BluetoothHelper.this.gatt = null;
                            } else {
                                gatt.close();
                            }
                    }
                }
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);

                // The descriptor write is the last setup step; on success the manager sends its
                // handshake over this connection.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectLog.addEvent("onBluetoothDescriptorWriteSuccess");
                    connectLog.finish();

                    BluetoothHelper.this.gatt = gatt;
                    // send handshake to vending machine
                    ((BCBluetoothManagerImpl) listener).sendHandshake(gatt);
                } else {
                    connectLog.addEvent("onBluetoothDescriptorWriteError");
                    connectLog.finish();
                    ((BCBluetoothManagerImpl) listener).onDeviceConnectFailed(gatt.getDevice());

                    disconnect();
                    state = ConnectionState.FAILED;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Needs a fixed service and characteristic UUID; if either is missing, an
                // incompatible device is reported and the GATT is closed directly, without
                // disconnect().
                super.onServicesDiscovered(gatt, status);

                // check services for compatibility
                BluetoothGattService gattService =
                        gatt.getService(
                                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
                        );

                if (gattService != null) {
                    connectLog.addEvent(String.format(Locale.US, "onServicesDiscovered '%s'", gattService.getUuid()));
                    // service found, check for characteristics

                    // read characteristic, that will give us a response
                    BluetoothGattCharacteristic characteristic =
                            gattService.getCharacteristic(
                                    UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
                            );

                    if (characteristic == null) {
                        connectLog.addEvent("onBluetoothDeviceNotCompatible");
                        connectLog.finish();
                        ((BCBluetoothManagerImpl) listener).onDeviceDisconnectError(gatt.getDevice());
                        gatt.close();
                        return;
                    }

                    // read from characteristic
                    BluetoothHelper.this.characteristic = characteristic;
                    // The result arrives in onCharacteristicRead, which continues setup.
                    gatt.readCharacteristic(characteristic);

                    state = ConnectionState.READ_CHARACTERISTIC;
                } else {
                    // unable to establish bluetooth connection, most likely due to a non-compatible device
                    connectLog.addEvent("onBluetoothDeviceNotCompatible");
                    connectLog.finish();
                    ((BCBluetoothManagerImpl) listener).onDeviceDisconnectError(gatt.getDevice());
                    gatt.close();
                }
            }
        };
    }

    /**
     * True starts a scan or extends a running one, false stops it. Permissions are checked when
     * enabling and also while a scan runs; if any is missing, only onPermissionMissing is called.
     */
    protected void setScanning(boolean enable) {
        // check that Bluetooth is available on this Android device
        if (Build.VERSION.SDK_INT < 18) {
            // The BLE scan APIs used here exist only from API level 18.
            throw new RuntimeException("Tried to initiate BLE scan on a device that does not support BLE.");
        }

        if (enable || scanning) {
            // check permissions
            List<String> requiredPermissions = new ArrayList<>();
            String[] requiredPermissionsNeeded = Build.VERSION.SDK_INT >= 29
                    ? FINE_LOCATION_PERMISSIONS : COARSE_LOCATION_PERMISSIONS;

            for (String requirePermission : requiredPermissionsNeeded) {
                if (ContextCompat.checkSelfPermission(context, requirePermission) == PackageManager.PERMISSION_DENIED) {
                    // Only denied permissions are collected; for example, with location denied and
                    // Bluetooth granted, the listener gets a one-element array.
                    requiredPermissions.add(requirePermission);
                }
            }

            if (requiredPermissions.size() > 0) {
                if (listener != null) {
                    ((BCBluetoothManagerImpl) listener).onPermissionMissing(requiredPermissions.toArray(new String[requiredPermissions.size()]));
                }
                return;
            }
        }

        // A missing or disabled adapter is reported as a failed scan for starting and for
        // stopping.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            BCBluetoothCrypto.logInfo("BluetoothHelper", "Tried to start/stop BLE scan, although BT Adapter is not turned ON.");
            if (listener != null) {
                ((BCBluetoothManagerImpl) listener).notifyScanFailed();
            }
            return;
        } else if (enable) {
            // Fetched again because the scanner may have been unavailable when initialize() ran.
            if (Build.VERSION.SDK_INT >= 21 && leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            };

            // Every enable request restarts the 10-second timer, even while a scan is running, so
            // repeated calls keep a scan alive until 10 seconds after the last one.
            if (stopScanHandler != null) {
                stopScanHandler.removeCallbacksAndMessages(null);
            }
            stopScanHandler.postDelayed(runnable, 10000);

            if (scanning) {
                BCBluetoothCrypto.logInfo("BluetoothHelper", "Tried to start BLE scan while a scan is already active. New scan request is being ignored.");
                return;
            }

            scanLog.addEvent("scanLeDevice");
            BCBluetoothCrypto.logInfo("BluetoothHelper", "Starting BLE scan.");
            // A new scan starts with an empty device list and drops any current GATT connection,
            // possibly after sending its connect payload.
            discoveredDevices.clear();
            synchronized (this) {
                scanning = true;
            }
            if (gatt != null) {
                disconnect();
            }
            if (Build.VERSION.SDK_INT < 21) {
                bluetoothAdapter.startLeScan(leScanCallback);
            } else {
                leScanner.startScan(scanCallback);
            }
        } else {
            stopScan();
        }
    }

    /**
     * Stops the platform scan, then loads vending machine data for every device found with
     * reportFinish true, so the manager receives the end-of-scan callback.
     */
    private void stopScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            BCBluetoothCrypto.logInfo("BluetoothHelper", "Tried to stop BLE scan, although BT Adapter is not turned ON.");
            if (listener != null) {
                ((BCBluetoothManagerImpl) listener).notifyScanFailed();
            }
            return;
        } else if (!scanning) {
            BCBluetoothCrypto.logInfo("BluetoothHelper", "Tried to stop BLE scan, although it is not running.");
            return;
        }

        BCBluetoothCrypto.logInfo("BluetoothHelper", String.format(Locale.US, "Stopping BLE scan. Found %d devices of interest.", discoveredDevices.size()));

        synchronized (this) {
            scanning = false;
        }
        if (Build.VERSION.SDK_INT < 21) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } else {
            leScanner.stopScan(scanCallback);
        }
        if (listener != null) {
            VendingMachineLoadTask task = new VendingMachineLoadTask((BCBluetoothManagerImpl) listener, discoveredDevices, true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }
        scanLog.finish();
    }

    /**
     * Logs every result but keeps only named devices whose lowercased name contains one marker
     * string or starts with one of two prefixes.
     */
    private void handleScanResult(BluetoothDevice device, int rssi) {
        String deviceName = device.getName();

        scanLog.addEvent(String.format(Locale.US, "Found BLE device with name '%s' and rssi '%d'", deviceName, rssi));
        BCBluetoothCrypto.logInfo("BluetoothHelper", String.format(Locale.US, "Found BLE device with name '%s' and rssi '%d'", deviceName, rssi));

        if (deviceName == null) {
            return;
        }

        deviceName = deviceName.toLowerCase(Locale.US);

        boolean matchesDevice = deviceName.contains("BLUEBUY".toLowerCase(Locale.US)) || deviceName.startsWith("BF".toLowerCase(Locale.US)) || deviceName.startsWith("BB".toLowerCase(Locale.US));
        if (!matchesDevice) {
            return;
        }

        // Duplicates are detected with BluetoothDevice.equals, so a device that advertises
        // repeatedly during one scan is added once.
        boolean alreadyDetected = false;
        for (BCBluetoothDeviceInfo deviceInformation : discoveredDevices) {
            if (deviceInformation.getDevice().equals(device)) {
                alreadyDetected = true;
                break;
            }
        }

        if (!alreadyDetected) {
            // "BB" at the start of the device name marks a connectable device
            boolean connectable = deviceName.startsWith("BB".toLowerCase(Locale.US));
            BCBluetoothDeviceInfo deviceInformation = new BCBluetoothDeviceInfo(device, rssi, connectable);
            discoveredDevices.add(deviceInformation);
            // fetch information for the newly discovered device asynchronously
            if (listener != null) {
                // Each new device is loaded alone with reportFinish false, so the manager can
                // announce it before the scan ends.
                List<BCBluetoothDeviceInfo> foundDevices = new ArrayList<>();
                foundDevices.add(deviceInformation);
                VendingMachineLoadTask task = new VendingMachineLoadTask((BCBluetoothManagerImpl) listener, foundDevices, false);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            }
        }
    }

    /**
     * Opens a GATT connection without auto-connect; a non-null bytes becomes the payload
     * disconnect() sends first. state is set before connectGatt so that the connected callback
     * takes the setup branch.
     */
    protected void connect(BluetoothDevice device, byte[] bytes) {
        if (bytes != null) {
            connectPayload = bytes;
        }

        connectLog.addEvent(String.format(Locale.US, "connectDevice '%s'", device.getName()));
        state = ConnectionState.CONNECT_GATT;
        gatt = device.connectGatt(context, false, gattCallback);

        // refresh the device cache via reflection
        try {
            // Looks up a public no-argument refresh method on the runtime GATT class and calls it;
            // any failure is only logged and the connection attempt goes on.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                boolean success = (Boolean) refreshMethod.invoke(gatt);
            }
        } catch (Exception ex) {
            BCBluetoothCrypto.logInfoWithException("BluetoothHelper", "Refreshing device cache failed: ", ex);
        }
    }

    /**
     * With a connect payload stored, the first call only starts sending it and returns; the write
     * callback calls disconnect() again after the last chunk. Without one it disconnects, resets
     * state to IDLE and clears the per-connection buffers, so the coming disconnection event goes
     * through the IDLE branch.
     */
    protected void disconnect() {
        if (sending) {
            // the disconnect payload is currently being sent
            return;
        }
        if (connectPayload != null) {
            sending = true;
            // If the first chunk is refused, the payload is dropped and the recursive call
            // disconnects at once.
            if (!sendPayload(connectPayload)) {
                sending = false;
                connectPayload = null;
                disconnect();
            }
        } else {
            if (gatt != null) {
                BCBluetoothCrypto.logInfo("BluetoothHelper", "Initiating disconnection from currently connected vending machine.");
                gatt.disconnect();
                gatt = null;
            }
            state = ConnectionState.IDLE;
            characteristic = null;

            lastSentPayload = null;
            receivedPayload = null;
        }
    }

    /**
     * Returns whether the first chunk was accepted; later chunks follow from
     * onCharacteristicWrite. The service and characteristic are looked up again on the current
     * GATT instead of reusing the field.
     */
    protected boolean sendPayload(byte[] payload) {
        if (gatt == null) {
            return false;
        }

        BluetoothGattService gattService =
                gatt.getService(
                        UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
                );

        if (gattService == null) {
            dataLog.addEvent(String.format(Locale.US, "onBluetoothDeviceNotCompatible '%s'", gatt.getDevice().getName()));
            dataLog.finish();
            ((BCBluetoothManagerImpl) listener).onDeviceDisconnectError(gatt.getDevice());
            disconnect();
            state = ConnectionState.FAILED;
            return false;
        }

        BluetoothGattCharacteristic characteristic =
                gattService.getCharacteristic(
                        UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
                );
        if (characteristic == null) {
            dataLog.addEvent(String.format(Locale.US, "onBluetoothDeviceNotCompatible '%s'", gatt.getDevice().getName()));
            dataLog.finish();
            ((BCBluetoothManagerImpl) listener).onDeviceDisconnectError(gatt.getDevice());
            disconnect();
            state = ConnectionState.FAILED;
            return false;
        }
        lastSentPayload = payload;

        pendingPayload = payload;
        BCBluetoothCrypto.logInfo("BluetoothHelper", String.format(Locale.US, "Sending payload to bluetooth device: %s", BCBluetoothCrypto.toHexString(payload)));
        return writeChunk(gatt, characteristic);
    }

    /**
     * Takes up to 20 bytes from the front of pendingPayload. Example: a 45-byte payload goes out
     * as 20, 20 and 5 bytes, while pendingPayload holds 25, then 5, then null.
     */
    private boolean writeChunk(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

        byte[] chunk = pendingPayload;
        if (chunk != null && chunk.length > 20) {
            chunk = new byte[20];
            System.arraycopy(pendingPayload, 0, chunk, 0, 20);

            byte[] pendingBytes = new byte[pendingPayload.length - 20];
            System.arraycopy(pendingPayload, 20, pendingBytes, 0, pendingBytes.length);
            pendingPayload = pendingBytes;
        } else {
            pendingPayload = null;
        }


        // chunks are written without response and paced by onCharacteristicWrite
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(chunk);
        boolean success = gatt.writeCharacteristic(characteristic);
        return success;
    }

    /**
     * One trace each for scanning, connecting and data exchange; events are added during a flow
     * and finish() is called at each of its end points.
     */
    private TraceLog scanLog = new TraceLog("BluetoothHelper", "scanDevice");
    private TraceLog connectLog = new TraceLog("BluetoothHelper", "connectDevice");
    private TraceLog dataLog = new TraceLog("BluetoothHelper", "processData");

    /**
     * Starts as IDLE; connect() sets CONNECT_GATT and the GATT callbacks then advance or fail it.
     */
    private ConnectionState state = ConnectionState.IDLE;
    /**
     * Posts the delayed writes of the next chunk.
     */
    private Handler handler;

    /**
     * Setup steps in order; FAILED and SUCCEEDED stay in place until the next connect() or
     * disconnect().
     */
    enum ConnectionState {
        IDLE,
        CONNECT_GATT,
        DISCOVER_SERVICES,
        READ_CHARACTERISTIC,
        FAILED,
        SUCCEEDED
    }
}
