/*
 * A barcode state carrying the barcode and a Date; data class equality compares both.
 */
package at.privatra.sdk.ui.business.models

import at.privatra.sdk.token.BCBarcode
import java.util.Date

data class BarcodeStateLoaded(val barcode: BCBarcode, val date: Date) : BarcodeState()
