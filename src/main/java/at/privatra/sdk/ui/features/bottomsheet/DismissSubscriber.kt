package at.privatra.sdk.ui.features.bottomsheet

import io.reactivex.functions.Consumer

/**
 * Closes the sheet when the view model dismisses it.
 */
internal class DismissSubscriber(private val fragment: BottomSheetFragmentImpl) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // Allows state loss, so a dismissal after the state has been saved does not throw.
        fragment.dismissAllowingStateLoss()
    }
}
