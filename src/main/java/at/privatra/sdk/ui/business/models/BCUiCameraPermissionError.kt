package at.privatra.sdk.ui.business.models

/**
 * The camera permission of the [at.privatra.sdk.ui.BCUiActivity] is missing.
 */
object BCUiCameraPermissionError : BCUiError()
