package at.privatra.sdk.ui.business.models

/**
 * No connection to blue code could be established with an HTTP Request.
 */
object BCUiHttpError : BCUiError()
