package at.privatra.sdk.ui.business.models

/**
 * THE MCommerce connection to BlueBuy experienced an error.
 */
object BCUiMCommerceError : BCUiError()
