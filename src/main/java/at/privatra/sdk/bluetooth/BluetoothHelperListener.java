package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * The GATT events that BluetoothHelper reports; BluetoothHelper casts every listener to
 * BCBluetoothManagerImpl.
 */
interface BluetoothHelperListener {
    void onGattError(BluetoothGatt gatt);

    void onDeviceConnectFailed(BluetoothDevice device);

    void onDeviceDisconnectError(BluetoothDevice device);

    void onGattServicesDiscovered(BluetoothGatt gatt);

    void onGattDisconnected(BluetoothGatt gatt);
}
