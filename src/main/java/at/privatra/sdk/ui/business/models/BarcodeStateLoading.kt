/*
 * A stateless singleton BarcodeState with no payload, compared by identity.
 */
package at.privatra.sdk.ui.business.models

object BarcodeStateLoading : BarcodeState()
