package at.privatra.sdk.ui.business.models

/**
 * The location permission for the [at.privatra.sdk.ui.BCUiActivity] is missing.
 */
object BCUiLocationPermissionError : BCUiError()
