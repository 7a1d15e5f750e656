/*
 * Resets the tab strip's horizontal scroll to 0, then selects the tab at the given index through
 * the owner's fragment view. A missing view or tab makes that step do nothing.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.views.viewpager.NonScrollableTabLayout

internal class TabSelectRunnable(private val owner: CardsUpdateConsumer<*>, private val index: Int) : Runnable {
    override fun run() {
        owner.fragment.view?.findViewById<NonScrollableTabLayout>(R.id.tabLayout)?.scrollX = 0
        owner.fragment.view?.findViewById<NonScrollableTabLayout>(R.id.tabLayout)?.getTabAt(index)?.select()
    }
}
