package at.privatra.sdk.ui.features.provider

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiCameraPermissionError
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.presentation.extensions.getApplicationName
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getContinueButton
import at.privatra.sdk.ui.presentation.extensions.getSettingsButton
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionRequest.PermissionResult

/**
 * Implementation of a [BCUiCameraProvider], providing all necessary abilities for camera requests.
 */
internal class BCUiCameraProviderImpl(
    private val context: Context,
    private val permissionRequest: ViewRequestImpl<PermissionRequest>,
    private val messageRequest: ViewRequestImpl<MessageRequest>
) : BCUiCameraProvider {

    /** This method will check if all necessary permissions are granted.
     * - If the permission is granted, it will call the success callback.
     * - If the permission is denied, it will call the error callback.
     * - If neither is true, the user will be asked for permission.
     */
    override fun requestCameraPermission(success: (() -> Unit), error: ((BCUiError) -> Unit)) {
        // The first request allows the rationale step. The retry from the rationale dialog passes
        // false instead.
        askCameraPermission(true, success, error)
    }

    /** Ask for access to the camera and handle the result of the permission request.
     */
    private fun askCameraPermission(
        askPermissionRationale: Boolean,
        success: (() -> Unit),
        error: ((BCUiError) -> Unit)
    ) {
        // Only GRANTED and DENIED reach the callbacks. The rationale result opens a dialog that
        // may retry, and manual activation only shows a dialog. In those paths success and error
        // may stay uncalled.
        permissionRequest.raise(
            PermissionRequest(
                permissions = arrayOf(Manifest.permission.CAMERA),
                askPermissionRationale = askPermissionRationale,
                result = { cameraPermissionGranted ->
                    when (cameraPermissionGranted) {
                        PermissionResult.GRANTED -> success()
                        PermissionResult.DENIED -> error(BCUiCameraPermissionError)
                        PermissionResult.ASK_PERMISSION_RATIONALE -> showCameraRationaleDialog(success, error)
                        PermissionResult.PERMANENTLY_DENIED -> showCameraDeniedDialog()
                    }

                },
            )
        )
    }

    /** Open a popup, telling the user that we wish to have access to the camera, explaining why.
     * If the user continues, the permission is requested again
     */
    private fun showCameraRationaleDialog(success: (() -> Unit), error: ((BCUiError) -> Unit)) {
        // create all necessary popup buttons
        val cancelButton = context.getCancelButton()
        val continueButton = context.getContinueButton {
            // This retry passes false for the rationale flag, so continuing from this dialog asks
            // for the permission without the rationale step. Cancel leaves both callbacks
            // uncalled.
            askCameraPermission(false, success, error)
        }
        // show the dialog
        messageRequest.raise(
            DialogRequest(
                model = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = String.format(
                        context.getString(R.string.bcui_permission_camera_title),
                        context.getApplicationName()
                    ),
                    message = context.getString(R.string.bcui_permission_camera_message),
                    actions = listOf(cancelButton, continueButton)
                )
            )
        )
    }


    /** Open a popup, explaining how the user may activate camera support, after having said no to the first request.
     * If the user continues, this method will open the settings, allowing him to turn on the access to the camera
     */
    private fun showCameraDeniedDialog() {
        // create the button we will need
        val cancelButton = context.getCancelButton()
        // Opens this app's details page, where the camera permission can be turned on. Nothing
        // here re-checks the permission on return, so the callbacks are not called.
        val settingsButton = context.getSettingsButton {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK is needed because the context may not be an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The package scheme with this app's own package name selects which app the details
            // screen shows.
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        }

        // show the dialog
        messageRequest.raise(
            DialogRequest(
                model = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getString(R.string.bcui_permission_camera_denied_title),
                    message = String.format(
                        context.getString(R.string.bcui_permission_camera_denied_message),
                        context.getApplicationName()
                    ),
                    actions = listOf(cancelButton, settingsButton)
                )
            )
        )
    }
}
