package at.privatra.sdk.ui.features.genericchooser

import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.features.base.BCUiBaseFragment

/**
 * GenericChooserFragment is a fragment for selecting an item from a list
 */
abstract class GenericChooserFragment : BCUiBaseFragment() {

    abstract fun update(items: List<GenericChooserModel>)

    companion object {
        // Public entry point. The title and items travel as fragment arguments, so they are
        // restored with the fragment; a null list shows as empty.
        fun createInstance(
            title: String,
            items: List<GenericChooserModel>?
        ): GenericChooserFragment = GenericChooserFragmentImpl.createInstance(title, items)
    }
}
