/*
 * Sealed root for barcode states, so a when over it can be checked for exhaustiveness.
 */
package at.privatra.sdk.ui.business.models

sealed class BarcodeState
