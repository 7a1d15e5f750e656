package at.privatra.sdk.bluetooth;

/**
 * Has no methods; BluetoothHelper casts every listener to BCBluetoothManagerImpl.
 */
interface BluetoothHelperListener {
}
