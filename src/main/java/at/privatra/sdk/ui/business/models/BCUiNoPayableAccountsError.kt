package at.privatra.sdk.ui.business.models

/**
 * No valid payment accounts were detected.
 */
object BCUiNoPayableAccountsError : BCUiError()
