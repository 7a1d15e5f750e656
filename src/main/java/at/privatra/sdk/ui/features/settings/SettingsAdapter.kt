/*
 * Feeds a list of card-menu section items to a RecyclerView, inflating one settings cell per item
 * and handing each item, with the shared click action, to the view holder. update replaces the
 * whole list and redraws every row, since no per-item change is reported.
 */
package at.privatra.sdk.ui.features.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import java.util.LinkedList

/**
 * Adapter to supply card and wallet cells into corresponding RecyclerViews.
 */
internal class SettingsAdapter(
    private var items: LinkedList<BCCardMenuSectionItem>,
    private val action: (title: String?, url: String?) -> Unit
) : RecyclerView.Adapter<SettingsCellViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsCellViewHolder {
        // Passing false leaves attaching the cell to RecyclerView.
        val answer = LayoutInflater.from(parent.context).inflate(R.layout.bcui_cell_settings, parent, false)
        return SettingsCellViewHolder(answer)
    }

    override fun onBindViewHolder(holder: SettingsCellViewHolder, position: Int) {
        holder.bind(items[position], action)
    }

    override fun getItemCount(): Int = items.size

    fun update(items: LinkedList<BCCardMenuSectionItem>) {
        this.items = items
        notifyDataSetChanged()
    }
}
