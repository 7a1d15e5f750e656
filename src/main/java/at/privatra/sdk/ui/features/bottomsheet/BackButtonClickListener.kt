package at.privatra.sdk.ui.features.bottomsheet

import android.view.View

/**
 * The header's back button goes back in the sheet's content.
 */
internal class BackButtonClickListener(private val fragment: BottomSheetFragmentImpl) : View.OnClickListener {
    override fun onClick(view: View) {
        // This listener does no navigation itself; the view model decides what back means.
        fragment.viewModel.onBackPressed()
    }
}
