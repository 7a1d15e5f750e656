package at.privatra.sdk.ui.features.scan

import android.content.DialogInterface
import android.widget.EditText
import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__Result
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__BarcodeResult

internal class ManualInputListener(private val fragment: BCUiScanFragmentImpl, private val input: EditText) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Typed text goes through the same scan callback as a camera result, so it is handled
        // exactly like a scan; the other result fields stay null.
        fragment.viewModel.scanCallback.barcodeResult(Lib__BarcodeResult(Lib__Result(input.text.toString(), null, null, null), null))
    }

}
