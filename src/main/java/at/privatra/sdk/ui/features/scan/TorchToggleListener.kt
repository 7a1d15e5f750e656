/*
 * Switches the scan preview's torch on or off as the flash button in a toggle group is checked or
 * unchecked.
 */
package at.privatra.sdk.ui.features.scan

import at.privatra.sdk.ui.R
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

internal class TorchToggleListener(private val fragment: BCUiScanFragmentImpl) : MaterialButtonToggleGroup.OnButtonCheckedListener {

    override fun onButtonChecked(group: MaterialButtonToggleGroup?, checkedId: Int, isChecked: Boolean) {
        // Events from other buttons in the group are ignored; requireView throws if the fragment
        // has no view at this point.
        if (checkedId == fragment.requireView().findViewById<MaterialButton>(R.id.flashButton).id) {
            if (isChecked) {
                fragment.view?.findViewById<DecoratedBarcodeView>(R.id.preview)?.setTorchOn()
            } else {
                fragment.view?.findViewById<DecoratedBarcodeView>(R.id.preview)?.setTorchOff()
            }
        }
    }

}
