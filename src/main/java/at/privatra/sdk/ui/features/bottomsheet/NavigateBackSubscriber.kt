package at.privatra.sdk.ui.features.bottomsheet

import io.reactivex.functions.Consumer

/**
 * Pops the sheet's content back stack when the view model navigates back.
 */
internal class NavigateBackSubscriber(private val fragment: BottomSheetFragmentImpl) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // Each emission pops exactly one entry.
        fragment.popBackStack()
    }
}
