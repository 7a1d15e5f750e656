/*
 * Compares two PagerItem lists for DiffUtil so the pager adapter can apply only the changed
 * positions. Identity and content checks both use the item fields.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.recyclerview.widget.DiffUtil

class PagerDiffUtil(
    private val oldList: List<PagerItem>,
    private val newList: List<PagerItem>
) : DiffUtil.Callback() {

    enum class PayloadKey {
        VALUE
    }

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * PagerItem is a data class, so items match only when both id and value are equal.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].value == newList[newItemPosition].value

    /**
     * Every change reports the same single VALUE payload.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int) = listOf(PayloadKey.VALUE)
}
