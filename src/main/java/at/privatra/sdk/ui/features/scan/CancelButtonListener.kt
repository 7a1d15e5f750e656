package at.privatra.sdk.ui.features.scan

import android.view.View

/**
 * The cancel button closes the scanner through the view model.
 */
internal class CancelButtonListener(private val fragment: BCUiScanFragmentImpl) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only relays the tap to the view model.
        fragment.viewModel.cancelPressed.accept(Unit)
    }
}
