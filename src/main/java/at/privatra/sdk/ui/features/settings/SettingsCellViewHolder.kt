/*
 * Binds one card-menu item to a settings cell: title and detail text, an image loaded through
 * Glide, and which of the icon and the switch are shown for the item type. Clicks on the cell are
 * routed by type: URL items call the adapter's action with title and URL, toggle items flip the
 * switch, which then runs the item's custom block through CellToggleListener, and custom-action
 * items run their block directly. Warning items tint icon and title red, while info items are made
 * non-clickable. Holders are reused, so every bind resets clickability, colours and the switch
 * listener.
 */
package at.privatra.sdk.ui.features.settings

import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.token.BCCardMenuItemType
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.loadInto
import com.bumptech.glide.Glide
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * ViewHolder class for each cell within cards and wallet RecyclerViews.
 */
internal class SettingsCellViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    // This class implements the listener for state changes within a toggle cell.
    private class CellToggleListener(private val item: BCCardMenuSectionItem) : CompoundButton.OnCheckedChangeListener {
        /**
         * Runs the item's block on every checked change, whether from a tap on the switch or from
         * the cell click toggling it; the new state itself is not passed on.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            item.customActionBlock?.invoke()
        }
    }

    fun bind(item: BCCardMenuSectionItem, action: (title: String?, url: String?) -> Unit) {
        view.setOnClickListener {
            when (item.itemType) {
                BCCardMenuItemType.URL -> action(item.displayTitle, item.menuItemUrl)
                // Flipping the switch fires CellToggleListener, so a toggle item's block runs
                // through the switch rather than here.
                BCCardMenuItemType.TOGGLE -> itemView.findViewById<SwitchMaterial>(R.id.cellSwitch).toggle()
                BCCardMenuItemType.CUSTOM_ACTION, BCCardMenuItemType.CUSTOM_ACTION_WARNING ->
                    item.customActionBlock?.invoke()
                else -> Unit
            }
        }

        itemView.findViewById<TextView>(R.id.title).text = item.displayTitle
        itemView.findViewById<TextView>(R.id.detail).text = item.displayMessage

        // Strings with the android.resource scheme are parsed into a Uri before loading; any other
        // value, including null, is passed unchanged.
        if (item.iconUrl?.startsWith("android.resource://") == true) {
            Glide.get(view.context).loadInto(
                Uri.parse(item.iconUrl),
                itemView.findViewById<ImageView>(R.id.image)
            )
        } else {
            Glide.get(view.context).loadInto(
                item.iconUrl,
                itemView.findViewById<ImageView>(R.id.image)
            )
        }

        // INVISIBLE keeps the hidden view's space so rows stay aligned; for types outside these
        // cases, visibility stays as the previous binding of this reused holder left it.
        when (item.itemType) {
            BCCardMenuItemType.INFO -> {
                itemView.findViewById<ImageView>(R.id.icon).visibility = View.INVISIBLE
                itemView.findViewById<SwitchMaterial>(R.id.cellSwitch).visibility = View.INVISIBLE
            }
            BCCardMenuItemType.TOGGLE -> {
                itemView.findViewById<ImageView>(R.id.icon).visibility = View.INVISIBLE
                itemView.findViewById<SwitchMaterial>(R.id.cellSwitch).visibility = View.VISIBLE
                // The listener is cleared before isChecked is set so that restoring the state on a
                // reused holder cannot run the block of the item it showed before, then attached
                // again for this item.
                itemView.findViewById<SwitchMaterial>(R.id.cellSwitch).setOnCheckedChangeListener(null)
                itemView.findViewById<SwitchMaterial>(R.id.cellSwitch).isChecked = item.toggleEnabled
                itemView.findViewById<SwitchMaterial>(R.id.cellSwitch).setOnCheckedChangeListener(CellToggleListener(item))
            }
            BCCardMenuItemType.URL,
            BCCardMenuItemType.CUSTOM_ACTION,
            BCCardMenuItemType.CUSTOM_ACTION_WARNING -> {
                itemView.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
                itemView.findViewById<SwitchMaterial>(R.id.cellSwitch).visibility = View.INVISIBLE
            }
            else -> Unit
        }

        // Defaults are blue for the icon and grey for the title; only CUSTOM_ACTION_WARNING
        // changes both.
        var iconColor = ContextCompat.getColor(itemView.context, R.color.privatra_blue)
        var titleColor = ContextCompat.getColor(itemView.context, R.color.privatra_grey)
        // Reset on every bind because a reused holder may still be non-clickable from an INFO
        // item.
        itemView.isClickable = true
        when (item.itemType) {
            BCCardMenuItemType.CUSTOM_ACTION_WARNING -> {
                iconColor = ContextCompat.getColor(itemView.context, R.color.privatra_light_red)
                titleColor = iconColor
            }
            BCCardMenuItemType.INFO -> itemView.isClickable = false
            else -> Unit
        }

        itemView.findViewById<TextView>(R.id.title).setTextColor(titleColor)
        // The tint is applied even when the icon is hidden, so it is already correct if a later
        // binding shows it.
        ImageViewCompat.setImageTintList(itemView.findViewById(R.id.icon), ColorStateList.valueOf(iconColor))
    }
}
