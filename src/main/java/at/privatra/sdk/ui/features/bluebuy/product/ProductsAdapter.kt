/*
 * Supplies the product list to the grid, inflating each cell at the fixed height computed by the
 * fragment and binding it through a ProductCellViewHolder with the shared currency and click
 * callback.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.Currency

class ProductsAdapter(
    private var items: List<BCVendingMachineProduct>,
    private val currency: Currency,
    private val itemHeight: Int,
    private val onItemClick: (BCVendingMachineProduct) -> Unit
) : RecyclerView.Adapter<ProductCellViewHolder>() {
    override fun getItemCount(): Int = items.size

    fun update(items: List<BCVendingMachineProduct>) {
        this.items = items
        // Replaces the whole list and redraws every cell, with no per-item change tracking.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProductCellViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCellViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.bcui_cell_product, parent, false)
        itemView.apply {
            // Overrides the height from the inflated layout so every cell matches the height the
            // fragment computed.
            layoutParams.height = itemHeight
        }
        return ProductCellViewHolder(itemView, currency)
    }
}
