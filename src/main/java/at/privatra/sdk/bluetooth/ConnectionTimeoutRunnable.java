/*
 * Runs when a connection or vend step takes too long. It reads the manager's connected machine and
 * picks the outcome from the position of its state in the state enum. In both handled cases it
 * moves the machine to NOT_CONNECTED_DUE_TO_ERROR, cancels the pending connect and notifies the
 * internal callback if one is set. The timeout does nothing if there is no machine or its state
 * falls in neither case.
 */
package at.privatra.sdk.bluetooth;

class ConnectionTimeoutRunnable implements Runnable {

    final BCBluetoothManagerImpl manager;

    ConnectionTimeoutRunnable(BCBluetoothManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BCVendingMachineImpl machine = manager.getConnectedMachine();
        if (machine != null) {
            // dispatch on the position of the state within BCVendingMachineState
            switch (machine.getState().ordinal()) {
                case 1:
                case 2:
                    BCBluetoothCrypto.logError("BCBluetoothManager", new BCBluetoothException("Could not connect to vending machine: Timeout reached. Probably we did not receive welcome packet from vending machine.").getLocalizedMessage());
                    machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                    manager.cancelPendingConnect();
                    if (manager.internalCallback != null) {
                        manager.internalCallback.didConnectToVendingMachine(machine, new BCBluetoothException(manager.context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
                    }
                    break;
                case 5:
                case 7:
                    machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                    manager.cancelPendingConnect();
                    if (manager.internalCallback != null) {
                        manager.internalCallback.didDropProduct(new BCBluetoothException(manager.context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
                    }
                    break;
            }
        }

    }

}
