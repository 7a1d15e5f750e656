/*
 * Data-less singleton card state for a barcode that has expired.
 */
package at.privatra.sdk.ui.business.models

internal object CardStateBarcodeExpired : CardState()
