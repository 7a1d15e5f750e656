package at.privatra.sdk.ui.business.models

/**
 * Object representing pin of length 6
 *
 */
object Pin6 : PinLength(6)
