/*
 * Abstract bottom sheet dialog fragment whose factory returns the concrete implementation. Callers
 * build a sheet from a model and drive its inner navigation through the two abstract methods.
 */
package at.privatra.sdk.ui.features.bottomsheet

import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.business.models.BottomSheetModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * See [BottomSheetFragmentImpl] for the concrete implementation.
 */
abstract class BottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        fun createInstance(model: BottomSheetModel): BottomSheetFragment {
            return BottomSheetFragmentImpl.createInstance(model = model)
        }
    }

    abstract fun popBackStack()
    abstract fun showFragment(title: String?, content: Fragment)
}
