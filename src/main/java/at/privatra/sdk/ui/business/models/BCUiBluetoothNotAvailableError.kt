package at.privatra.sdk.ui.business.models

/**
 * Bluetooth is not available on this device.
 */
object BCUiBluetoothNotAvailableError : BCUiError()
