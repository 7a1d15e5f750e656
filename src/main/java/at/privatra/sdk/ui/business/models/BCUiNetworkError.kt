package at.privatra.sdk.ui.business.models

/**
 * No Internet connection.
 */
object BCUiNetworkError : BCUiError()
