/*
 * Card state with a live long code, plus optional short code and colour.
 */
package at.privatra.sdk.ui.business.models

internal data class CardStateActiveBarcode(
    val longCode: String,
    val shortCode: String? = null,
    val barcodeColor: String? = null,
    val showPrivatraLogo: Boolean = true,
) : CardState()
