/*
 * Forwards a tapped row position to the fragment's view model onSelected.
 */
package at.privatra.sdk.ui.features.genericchooser

internal class ChooserSelectionAction(private val fragment: GenericChooserFragmentImpl) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.viewModel.onSelected(position)
    }
}
