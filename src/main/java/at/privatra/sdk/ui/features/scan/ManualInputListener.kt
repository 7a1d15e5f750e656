/*
 * Turns text typed into a dialog field into a barcode result and hands it to the scan callback, so
 * manual entry follows the same path as a scanned code.
 */
package at.privatra.sdk.ui.features.scan

import android.content.DialogInterface
import android.widget.EditText
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult

internal class ManualInputListener(private val fragment: BCUiScanFragmentImpl, private val input: EditText) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.viewModel.scanCallback.barcodeResult(BarcodeResult(Result(input.text.toString(), null, null, null), null))
    }

}
