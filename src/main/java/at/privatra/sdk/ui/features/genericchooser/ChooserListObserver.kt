/*
 * Renders each list emitted by the chooser view model: it rebuilds the fragment's RecyclerView
 * with a fresh adapter wired to ChooserSelectionAction, sets its layout manager and divider, and
 * then flips the visibility of the list and the loading container.
 */
package at.privatra.sdk.ui.features.genericchooser

import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.setDivider
import io.reactivex.functions.Consumer

internal class ChooserListObserver(private val fragment: GenericChooserFragmentImpl) : Consumer<List<GenericChooserModel>> {
    override fun accept(list: List<GenericChooserModel>) {
        fragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.also {
            it.layoutManager = LinearLayoutManager(fragment.requireContext())
            it.adapter = GenericChooserAdapter(list, ChooserSelectionAction(fragment))
            it.setDivider(it.resources.getDimension(R.dimen.bcui_margin).toInt())
        }
        // An empty list hides the recycler and shows the loading container, and a non-empty list
        // does the reverse.
        fragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { it.setBooleanVisibility(!list.isEmpty()) }
        fragment.view?.findViewById<FrameLayout>(R.id.loadingContainer)?.let { it.setBooleanVisibility(list.isEmpty()) }
    }
}
