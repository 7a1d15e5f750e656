package at.privatra.sdk.bluetooth;

import java.io.IOException;

/**
 * Internal Exception class for Bluetooth related methods
 */
class BCBluetoothException extends IOException {
	/**
	 * Fixed so serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1968240298684031425L;

	public BCBluetoothException(String err) {
		super(err);
	}
}
