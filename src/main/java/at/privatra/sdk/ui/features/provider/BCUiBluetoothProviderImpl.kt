/*
 * Checks for Bluetooth Low Energy support and for the adapter's state. Depending on the result, it
 * reports an error, calls success, or raises a dialog that leads the user to the system Bluetooth
 * settings. The dialog goes through the shared message request.
 */
package at.privatra.sdk.ui.features.provider

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiBluetoothNotAvailableError
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getSettingsButton
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest

/**
 * Implementation of a [BCUiBluetoothProvider] for handling the bluetooth requirement
 */
internal class BCUiBluetoothProviderImpl(
    private val context: Context,
    private val messageRequest: ViewRequestImpl<MessageRequest>
) : BCUiBluetoothProvider {

    /**
     * There are three outcomes. A device without the BLE feature gets the error callback. A device
     * whose adapter is off or absent gets the dialog, and neither callback runs. A device whose
     * adapter is on gets success.
     */
    override fun requestBluetooth(success: (() -> Unit), error: ((BCUiError) -> Unit)) {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            error(BCUiBluetoothNotAvailableError)
        } else {
            // The safe cast yields null instead of throwing when the service is missing or is not
            // a BluetoothManager.
            val bluetoothAdapter =
                (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
            val isEnabled = bluetoothAdapter?.isEnabled
            // a missing manager or adapter counts as disabled
            if (isEnabled != true) {
                // No callback runs on this path, so any later action depends on the user's choice
                // in the dialog.
                showBluetoothDisabledDialog()
            } else {
                success()
            }
        }
    }

    /** Show a dialog explaining why the bluetooth has to be enabled and displaying the settings to
     * turn it on.
     */
    private fun showBluetoothDisabledDialog() {
        val cancelButton = context.getCancelButton()
        val settingsButton = context.getSettingsButton {
            // This intent opens the system Bluetooth settings screen, not a direct enable request.
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The NEW_TASK flag is required because the context may not be an Activity. Android
            // rejects startActivity from a non-activity context without it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        // show the dialog
        messageRequest.raise(
            DialogRequest(
                model = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getString(R.string.bcui_permission_bluetooth_disabled_title),
                    message = context.getString(R.string.bcui_permission_bluetooth_disabled_message),
                    actions = listOf(cancelButton, settingsButton)
                )
            )
        )
    }
}
