/*
 * A stateless singleton BarcodeState, matched by identity or with is.
 */
package at.privatra.sdk.ui.business.models

object BarcodeStateError : BarcodeState()
