/*
 * Turns scanned BLE devices into vending machine entries in the manager's shared list on a
 * background task. Connectable devices are built locally, the others are fetched from the REST
 * client, and a device that fails to load is skipped. A machine whose Bluetooth name is already
 * listed is not added again. The background result says whether anything was added, and
 * handleResult reports either the finished scan or the newest list entry to the manager's
 * callback.
 */
package at.privatra.sdk.bluetooth;

import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;

import java.util.List;
import java.util.Locale;

class VendingMachineLoadTask extends BCBackgroundTask {

    final BCBluetoothManagerImpl manager;
    /**
     * Untyped list whose elements must be BCBluetoothDeviceInfo; each is cast inside the loop.
     */
    final List devices;
    /**
     * True for the end-of-scan task, which reports the whole list; false for per-device tasks,
     * which report only an addition.
     */
    final boolean reportFinish;

    VendingMachineLoadTask(BCBluetoothManagerImpl manager, List devices, boolean reportFinish) {
        super();
        this.manager = manager;
        this.devices = devices;
        this.reportFinish = reportFinish;
    }

    @Override
    protected Object handleBackground(Object[] params) throws Exception {
        boolean vendingMachineAdded = false;

        // A null or empty list adds nothing, so the result is false.
        if (devices != null && devices.size() > 0) {
            BCBluetoothCrypto.logInfo("BCBluetoothManager", String.format(Locale.US, "Loading vending machine information via REST for %d devices.", devices.size()));
            for (Object deviceObject : devices) {
                BCBluetoothDeviceInfo deviceInfo = (BCBluetoothDeviceInfo)deviceObject;
                BCVendingMachineImpl vm = null;
                // Connectable devices need no server call: the disconnect frame becomes the abort
                // payload and the session is marked active.
                if (deviceInfo.isConnectable()) {
                    vm = new BCVendingMachineImpl();

                    vm.setBluetoothDevice(deviceInfo.getDevice());
                    vm.setRssi(deviceInfo.getRssi());
                    vm.abortPayload = BCBluetoothCrypto.buildFrame(BCBluetoothPayloadUtil.MessageID.DISCONNECT, null, false);
                    vm.setSessionActive(true);
                    // Drops the first two characters of the name, e.g. a device named BBA1 becomes
                    // machine A1.
                    vm.setName(deviceInfo.getDevice().getName().substring(2));
                } else {
                    try {
                        // The device name is the lookup key; any exception here, including one
                        // from checkRestResponse, skips the device.
                        VendingMachineResponse machineResponse = manager.restClient.getVendingMachine(deviceInfo.getDevice().getName());
                        manager.checkRestResponse(machineResponse);
                        vm = machineResponse.getVendingMachine();
                        vm.setBluetoothDevice(deviceInfo.getDevice());
                        vm.setRssi(deviceInfo.getRssi());
                        if (machineResponse.getAbortPayload() != null) {
                            // The abort payload and the session key arrive as Base64 text and are
                            // decoded to bytes.
                            vm.abortPayload = Base64.decode(machineResponse.getAbortPayload(), Base64.DEFAULT);
                        }
                        vm.setSessionKey(Base64.decode(machineResponse.getPayload(), Base64.DEFAULT));
                    } catch (Exception e) {
                        BCBluetoothCrypto.logError("BCBluetoothManager", "Error while loading information for vending machine.");
                        vm = null;
                    }
                }

                if (vm != null) {
                    boolean found = false;
                    // check for duplicated vending machine
                    for (BCVendingMachine machine : manager.vendingMachines) {
                        // Names are compared exactly, including case.
                        if (((BCVendingMachineImpl) machine).getBluetoothDevice().getName().compareTo(vm.getBluetoothDevice().getName()) == 0) {
                            found = true;
                        }
                    }
                    if (!found) {
                        vm.setState(BCVendingMachineState.NOT_CONNECTED);
                        manager.vendingMachines.add(vm);
                        vendingMachineAdded = true;
                    }
                }
            }
        }
        return vendingMachineAdded;
    }

    /**
     * Only the end-of-scan task reports an error, and it posts the callback to the manager's main
     * handler.
     */
    @Override
    protected void handleError(final Exception error) {
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (manager.callback != null && reportFinish) {
                    manager.callback.didFinishScanForVendingMachines(manager.vendingMachines, error);
                }
            }
        });
    }

    @Override
    protected void handleResult(Object result) {
        // With reportFinish the full list is reported even if nothing was added; otherwise the
        // last list entry is announced only when this task added a machine.
        Boolean vendingMachineAdded = (Boolean) result;
        if (manager.callback != null) {
            if (reportFinish) {
                manager.callback.didFinishScanForVendingMachines(manager.vendingMachines, null);
            } else if (vendingMachineAdded) {
                if (manager.vendingMachines.size() > 0) {
                    manager.callback.didFindVendingMachine(manager.vendingMachines.get(manager.vendingMachines.size() - 1));
                }
            }
        }
    }
}
