/*
 * Turns a BCUiError into a BCUiDialogModel with an error icon, a title, a message and one close
 * button that runs the caller's action. toDialogModel picks the title and message resources for
 * each error and hands them to buildErrorDialog, which assembles the model. Titles and most
 * messages pass through getCustomString.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context

import androidx.annotation.StringRes

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiBluebuyNotSupportedError
import at.privatra.sdk.ui.business.models.BCUiBluetoothNotAvailableError
import at.privatra.sdk.ui.business.models.BCUiBluetoothPermissionError
import at.privatra.sdk.ui.business.models.BCUiCameraPermissionError
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.models.BCUiGenericError
import at.privatra.sdk.ui.business.models.BCUiHttpError
import at.privatra.sdk.ui.business.models.BCUiLocationPermissionError
import at.privatra.sdk.ui.business.models.BCUiMCommerceError
import at.privatra.sdk.ui.business.models.BCUiNoPayableAccountsError
import at.privatra.sdk.ui.business.models.BCUiNoVendingMachineConnectedError
import at.privatra.sdk.ui.business.models.BCUiVendingMachineNotFoundError

/**
 * Each singleton error is matched by equality and has its own branch. BCUiGenericError is matched
 * by type and shows its own message under the general title. Any other error falls to the else
 * branch and gets the no-connectivity title and message, so an error type added without its own
 * branch shows that dialog.
 */
internal fun BCUiError.toDialogModel(context: Context, action: (() -> Unit)? = null): BCUiDialogModel {
    return when (this) {
        BCUiNoPayableAccountsError -> context.buildErrorDialog(
            R.string.bcui_blueBuy_error_noPayableAccounts_title,
            context.getCustomString(R.string.bcui_blueBuy_error_noPayableAccounts_message),
            action,
        )
        BCUiNoVendingMachineConnectedError -> context.buildErrorDialog(
            R.string.bcui_error_bluebuy_noConnection_title,
            context.getCustomString(R.string.bcui_error_bluebuy_noConnection_message),
            action,
        )
        BCUiBluebuyNotSupportedError -> context.buildErrorDialog(
            R.string.bcui_error_bluebuy_notSupported_title,
            context.getCustomString(R.string.bcui_error_bluebuy_notSupported_message),
            action,
        )
        BCUiBluetoothNotAvailableError -> context.buildErrorDialog(
            R.string.bcui_error_bluebuy_noBluetooth_title,
            context.getCustomString(R.string.bcui_error_bluebuy_noBluetooth_message),
            action,
        )
        BCUiBluetoothPermissionError -> context.buildErrorDialog(
            R.string.bcui_permission_bluetooth_disabled_title,
            context.getCustomString(R.string.bcui_permission_bluetooth_disabled_message),
            action,
        )
        BCUiLocationPermissionError -> context.buildErrorDialog(
            R.string.bcui_permission_location_denied_title,
            context.getCustomString(R.string.bcui_permission_location_denied_message),
            action,
        )
        BCUiCameraPermissionError -> context.buildErrorDialog(
            R.string.bcui_permission_camera_denied_title,
            context.getCustomString(R.string.bcui_permission_camera_denied_message),
            action,
        )
        BCUiVendingMachineNotFoundError -> context.buildErrorDialog(
            R.string.bcui_blueBuy_error_noMachines_title,
            context.getCustomString(R.string.bcui_blueBuy_error_noMachines_message),
            action,
        )
        BCUiMCommerceError -> context.buildErrorDialog(
            R.string.bcui_error_mCommerce_title,
            context.getCustomString(R.string.bcui_error_mCommerce_message),
            action,
        )
        BCUiHttpError -> context.buildErrorDialog(
            R.string.bcui_error_http_title,
            context.getCustomString(R.string.bcui_error_http_message),
            action,
        )
        is BCUiGenericError -> context.buildErrorDialog(R.string.bcui_error_general_title, message, action)
        else -> context.buildErrorDialog(
            R.string.bcui_error_noConnectivity_title,
            context.getCustomString(R.string.bcui_error_noConnectivity_message),
            action,
        )
    }
}

/**
 * Every dialog gets the same error icon, the privatra_blue color resource and the fixed false
 * flag, and its action list holds exactly one close button.
 */
private fun Context.buildErrorDialog(
    @StringRes title: Int,
    message: String,
    action: (() -> Unit)?
): BCUiDialogModel {
    // The close label comes from plain getString, while the title goes through getCustomString.
    // When action is null the button carries no callback.
    val okModel = BCUiDialogModel.ActionModel(
        getString(R.string.bcui_button_close),
        BCUiDialogModel.ActionModel.Type.PRIMARY
    ).apply { this.action = action }
    return BCUiDialogModel(R.drawable.bcui_ic_error, R.color.privatra_blue, false, getCustomString(title), message, listOf(okModel))
}
