/*
 * A singleton BarcodeState holding no data, matched with is or by identity.
 */
package at.privatra.sdk.ui.business.models

object BarcodeStateNotLoaded : BarcodeState()
