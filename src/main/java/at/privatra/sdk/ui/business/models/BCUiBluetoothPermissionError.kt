package at.privatra.sdk.ui.business.models

/**
 * The [at.privatra.sdk.ui.BCUiActivity] is missing the Bluetooth permissions.
 */
object BCUiBluetoothPermissionError : BCUiError()
