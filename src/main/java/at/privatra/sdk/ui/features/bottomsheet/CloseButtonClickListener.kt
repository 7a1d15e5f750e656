package at.privatra.sdk.ui.features.bottomsheet

import android.view.View

/**
 * The header's close button closes the whole sheet.
 */
internal class CloseButtonClickListener(private val fragment: BottomSheetFragmentImpl) : View.OnClickListener {
    override fun onClick(view: View) {
        // This listener does no navigation itself; the view model decides when to close.
        fragment.viewModel.onClosePressed()
    }
}
