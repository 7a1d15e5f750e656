/*
 * A stateless singleton BarcodeState, so every reference is the same object.
 */
package at.privatra.sdk.ui.business.models

object BarcodeStateExpired : BarcodeState()
