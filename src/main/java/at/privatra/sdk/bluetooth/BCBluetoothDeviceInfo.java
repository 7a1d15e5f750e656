/*
 * Holds a discovered BluetoothDevice with the signal strength and connectable flag set once in the
 * constructor, read back only through getters.
 */
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

class BCBluetoothDeviceInfo {
	private BluetoothDevice device;
	private boolean connectable;
	private int rssi;

	protected BCBluetoothDeviceInfo(BluetoothDevice d, int r, boolean c) {
		this.device = d;
		this.rssi = r;
		this.connectable = c;
	}

	protected BluetoothDevice getDevice() {
		return this.device;
	}

	protected int getRssi() {
		return this.rssi;
	}

	protected boolean isConnectable() {
		return this.connectable;
	}

}
