package at.privatra.sdk.ui.business.models

/**
 * A generic error, that should be shown to the user.
 *
 * @constructor Represent a generic error with specified error message.
 * @property message The error message.
 */
class BCUiGenericError(override val message: String) : BCUiError()
