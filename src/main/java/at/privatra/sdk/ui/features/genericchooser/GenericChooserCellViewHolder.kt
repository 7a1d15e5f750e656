/*
 * Fills one chooser cell from a model: it sets the title, loads the image through Glide, and hides
 * the image view when the model has no image URL.
 */
package at.privatra.sdk.ui.features.genericchooser

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.presentation.extensions.loadInto
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import com.bumptech.glide.Glide

internal class GenericChooserCellViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun bind(item: GenericChooserModel, action: (Int) -> Unit) {
        // adapterPosition is read at click time rather than bind time, so the reported index
        // follows later moves; it can be NO_POSITION (-1) while layout is pending.
        itemView.setOnClickListener { action.invoke(adapterPosition) }
        itemView.findViewById<TextView>(R.id.title).text = item.title
        Glide.get(rootView.context).loadInto(item.imageUrl, itemView.findViewById<ImageView>(R.id.image))
        itemView.findViewById<ImageView>(R.id.image).setBooleanVisibility(item.imageUrl != null)
    }
}
