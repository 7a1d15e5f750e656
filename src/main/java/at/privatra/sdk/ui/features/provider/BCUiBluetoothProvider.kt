package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.ui.business.models.BCUiError

import java.io.Serializable

/**
 * Provider for handling the bluetooth requirement
 */
interface BCUiBluetoothProvider : Serializable {

    /**
     * Enable the bluetooth, if bluetooth is not enabled, this will display an explanation to the user why the bluetooth has to
     * be enabled and lets the user open a setting that enables bluetooth
     */
    fun requestBluetooth(success: (() -> Unit), error: ((BCUiError) -> Unit))

}
