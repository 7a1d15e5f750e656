/*
 * Binds a list of chooser models to cells inflated from the generic chooser layout, and passes
 * every cell the same click callback, which receives the row position.
 */
package at.privatra.sdk.ui.features.genericchooser

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.GenericChooserModel

/**
 * Adapter for feeding the chooser view
 */
internal class GenericChooserAdapter(
    private var items: List<GenericChooserModel>,
    private val action: (Int) -> Unit
) : RecyclerView.Adapter<GenericChooserCellViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Replaces the whole backing list and redraws every row, with no diffing between the old and
     * new lists.
     */
    fun update(items: List<GenericChooserModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GenericChooserCellViewHolder, position: Int) {
        holder.bind(items[position], action)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the cell itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericChooserCellViewHolder =
        GenericChooserCellViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.bcui_cell_generic_chooser,
                parent,
                false
            )
        )
}
