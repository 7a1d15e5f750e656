/*
 * The background step asks the backend to start a session for the machine's Bluetooth name. It
 * then stops the timeout, and if the machine is still CONNECTED it stores the session UUID, the
 * products and SESSION_STARTED. The result step then moves the machine to APP_PRODUCT_SELECTION
 * and reports success. The error step marks the machine errored, cancels the connect and reports
 * the failure.
 */
package at.privatra.sdk.bluetooth;

import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;

/**
 * Task that starts a session with a vending machine.
 */
class StartSessionTask extends BCBackgroundTask<Void, Void, Void> {

    final BCBluetoothManagerImpl manager;
    final byte[] payloadBytes;
    final BCVendingMachineImpl vendingMachine;

    StartSessionTask(BCBluetoothManagerImpl manager, byte[] payloadBytes, BCVendingMachineImpl vendingMachine) {
        this.manager = manager;
        this.payloadBytes = payloadBytes;
        this.vendingMachine = vendingMachine;
    }

    @Override
    protected Void handleBackground(Void... params) throws Exception {
        String encodedPayload = Base64.encodeToString(payloadBytes, Base64.DEFAULT);
        // The Bluetooth device name is sent as the BLE SSID, so it must match the SSID the backend
        // knows.
        StartSessionResponse startSessionResponse = manager.restClient.startSession(vendingMachine.getBluetoothDevice().getName(), encodedPayload);
        manager.checkRestResponse(startSessionResponse);
        manager.cancelTimeout();

        // The reply is applied only if the machine is still CONNECTED. If the state has changed
        // meanwhile, the data is dropped and handleResult reports nothing, because the state never
        // becomes SESSION_STARTED.
        if (vendingMachine.getState() == BCVendingMachineState.CONNECTED) {
            vendingMachine.setTransactionId(startSessionResponse.getSessionUuid());
            vendingMachine.setProducts(startSessionResponse.getProducts());
            vendingMachine.setState(BCVendingMachineState.SESSION_STARTED);
        }
        return null;
    }

    @Override
    protected void handleError(Exception e) {
        BCBluetoothCrypto.logError("BCBluetoothManager", "Could not start session with vending machine.");
        vendingMachine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        manager.cancelPendingConnect();
        if (manager.internalCallback != null) {
            // A BCRestBlueBuyStatusRestException reaches the callback unchanged. Any other
            // exception is replaced with the generic connection-failed message.
            if (!(e instanceof BCRestBlueBuyStatusRestException)) {
                e = new BCBluetoothException(manager.context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed));
            }
            manager.internalCallback.didConnectToVendingMachine(vendingMachine, e);
        }
    }

    @Override
    protected void handleResult(Void result) {
        // With no callback set, the machine stays in SESSION_STARTED and does not advance to
        // product selection.
        if (manager.internalCallback != null && vendingMachine.getState() == BCVendingMachineState.SESSION_STARTED) {
            vendingMachine.setState(BCVendingMachineState.APP_PRODUCT_SELECTION);
            manager.internalCallback.didConnectToVendingMachine(vendingMachine, null);
        }
    }
}
