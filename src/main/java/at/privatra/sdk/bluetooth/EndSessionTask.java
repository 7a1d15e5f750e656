/*
 * Ends a vending session on the backend and relays the result to the machine. In the background it
 * posts the machine's payload, checks the reply, stops the timeout, reports a successful drop if
 * payment was done, marks vending complete, then stores the returned session key and sends it over
 * GATT. On error it stops the timeout, marks the machine errored, cancels the connect, and reports
 * a failed vend only if payment had been done.
 */
package at.privatra.sdk.bluetooth;

import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;

class EndSessionTask extends BCBackgroundTask<Void, Void, Void> {

    final BCBluetoothManagerImpl manager;
    final BCVendingMachineImpl vendingMachine;
    final byte[] payloadBytes;

    EndSessionTask(BCBluetoothManagerImpl manager, BCVendingMachineImpl vendingMachine, byte[] payloadBytes) {
        this.manager = manager;
        this.vendingMachine = vendingMachine;
        this.payloadBytes = payloadBytes;
    }

    @Override
    protected Void handleBackground(Void... params) throws Exception {
        // The machine's transaction ID is sent as the session UUID, and the raw payload bytes are
        // Base64 encoded for the request.
        EndSessionResponse endSessionResponse = manager.restClient.endSession(vendingMachine.getTransactionId(), Base64.encodeToString(payloadBytes, Base64.DEFAULT));
        manager.checkRestResponse(endSessionResponse);
        manager.cancelTimeout();

        // Checked before the state is overwritten with VENDING_COMPLETE on the next step.
        // Afterwards the PAYMENT_DONE state would be lost and no drop would be reported.
        if (vendingMachine.getState() == BCVendingMachineState.PAYMENT_DONE) {
            if (manager.internalCallback != null) {
                manager.internalCallback.didDropProduct(null);
            }
        }
        vendingMachine.setState(BCVendingMachineState.VENDING_COMPLETE);

        // The reply payload is Base64 decoded into bytes, stored on the machine, then read back
        // from the machine to send to the device.
        byte[] sessionKey = Base64.decode(endSessionResponse.getPayload(), Base64.DEFAULT);
        vendingMachine.setSessionKey(sessionKey);

        manager.gattController.sendPayload(vendingMachine.getSessionKey());
        return null;
    }

    @Override
    protected void handleError(Exception e) {
        BCBluetoothCrypto.logError("BCBluetoothManager", "Could not end session.");
        manager.cancelTimeout();
        // The state is captured before it is overwritten, so the drop failure is reported only for
        // sessions that had reached PAYMENT_DONE.
        boolean paymentDone = vendingMachine.getState() == BCVendingMachineState.PAYMENT_DONE;
        vendingMachine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        manager.cancelPendingConnect();
        if (paymentDone) {
            if (manager.internalCallback != null) {
                manager.internalCallback.didDropProduct(new BCBluetoothException(manager.context.getString(R.string.privatra_sdk_bluetooth_error_vend_failure)));
            }
        }
    }

    @Override
    protected void handleResult(Void result) {}
}
