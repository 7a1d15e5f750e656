/*
 * Supplies card cell fragments to a ViewPager2 from a list of string values and gives each value a
 * stable numeric id. setItems reuses the id of a value already present and draws new ids from an
 * incrementing counter. It then diffs the old and new lists with PagerDiffUtil and dispatches only
 * the changes.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import at.privatra.sdk.ui.features.card.cardcell.CardCellFragment

class CardsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val items = mutableListOf<PagerItem>()
    private var nextItemId = 0

    override fun containsItem(itemId: Long) = items.any { it.id.toLong() == itemId }

    override fun createFragment(position: Int) = CardCellFragment.createInstance(items[position].value)

    override fun getItemCount() = items.size

    override fun getItemId(position: Int) = items[position].id.toLong()

    fun setItems(newItems: List<String>) {
        // For example, current items [a#0, b#1] with new values [b, c] and a counter at 2 become
        // [b#1, c#2].
        val pagerItems = newItems.map { JourneyId ->
            items.find { it.value == JourneyId }
                ?: PagerItem(nextItemId++, JourneyId)
        }

        val diffResult = DiffUtil.calculateDiff(PagerDiffUtil(items, pagerItems))
        items.clear()
        items.addAll(pagerItems)
        diffResult.dispatchUpdatesTo(this)
    }
}
