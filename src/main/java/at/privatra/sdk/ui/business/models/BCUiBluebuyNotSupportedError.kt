package at.privatra.sdk.ui.business.models

/**
 * BlueBuy is not supported.
 */
object BCUiBluebuyNotSupportedError : BCUiError()
