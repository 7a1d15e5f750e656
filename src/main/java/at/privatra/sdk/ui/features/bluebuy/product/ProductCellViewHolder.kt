/*
 * Binds one product cell: it forwards clicks to the given action, shows the price as formatted
 * text and loads the product image through Glide.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.presentation.extensions.formatAmount
import at.privatra.sdk.ui.presentation.extensions.loadInto

import com.bumptech.glide.Glide

class ProductCellViewHolder(
    private val rootView: View,
    private val currency: Currency,
) : RecyclerView.ViewHolder(rootView) {
    fun bind(
        item: BCVendingMachineProduct,
        action: (BCVendingMachineProduct) -> Unit,
    ) {
        itemView.apply {
            // The listener is replaced on every bind, so a recycled cell reports the item it was
            // last bound to.
            setOnClickListener {
                action(item)
            }

            // Whole units and the decimal part are combined into one amount in hundredths: amount
            // 2 with amountDecimal 50 gives 250 before formatting.
            val fullCents = 100
            findViewById<TextView>(R.id.description).apply {
                text = currency.formatAmount(item.amount * fullCents + item.amountDecimal)
            }
            val imageView = findViewById<ImageView>(R.id.image)
            Glide.get(rootView.context).loadInto(item.imageUrl, imageView)
        }
    }
}
