package at.privatra.sdk.ui.business.models

/**
 * The basic abstract sub-class for all errors specific to the UISDK.
 */
sealed class BCUiError : Exception()
