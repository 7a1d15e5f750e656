package at.privatra.sdk.ui.features.scan

import android.view.View

/**
 * The Bluetooth button asks the view model to open the vending machine flow.
 */
internal class BluetoothButtonListener(private val fragment: BCUiScanFragmentImpl) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only relays the tap to the view model.
        fragment.viewModel.bluetoothPressed.accept(Unit)
    }
}
