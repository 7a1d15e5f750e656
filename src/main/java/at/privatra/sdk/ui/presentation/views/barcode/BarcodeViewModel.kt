/*
 * Holds the codes and display options for the barcode view and picks a larger label style when a
 * short code exists.
 */
package at.privatra.sdk.ui.presentation.views.barcode

import at.privatra.sdk.ui.R

internal class BarcodeViewModel(
    val longCode: String,
    val shortCode: String?,
    val barcodeColor: String?,
    val showPrivatraLogo: Boolean,
) {
    val barcodeLabelStyle = if (shortCode != null) R.style.BCUi_Text_Medium_48 else R.style.BCUi_Text_Medium_24
}
