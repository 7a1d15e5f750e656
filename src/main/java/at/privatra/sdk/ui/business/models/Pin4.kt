package at.privatra.sdk.ui.business.models

/**
 * Object representing pin of length 4
 *
 */
object Pin4 : PinLength(4)
