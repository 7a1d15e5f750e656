package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.ui.business.models.BCUiError

import java.io.Serializable

/**
 * Provider for handling the camera requirements.
 */
interface BCUiCameraProvider : Serializable {

    /**
     * This method will call the success callback if all necessary permissions are available.
     * @param success: If camera permission is granted, this callback is called.
     * @param error: If camera permission is denied, this callback is called, with a BCUiCameraPermissionError.
     */
    fun requestCameraPermission(success: (() -> Unit), error: ((BCUiError) -> Unit))
}
