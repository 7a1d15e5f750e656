/*
 * Locks the card pager while content scrolls. Swiping is turned off, and the tab views that are
 * touchable at that moment are recorded and made non-clickable. When scrolling stops, the recorded
 * views become clickable again and the set is emptied.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.views.viewpager.NonScrollableTabLayout
import io.reactivex.functions.Consumer

class PagerLockConsumer(private val fragment: CardContainerFragment) : Consumer<Boolean> {

    private val lockedTabs = mutableSetOf<View>()

    override fun accept(isScrolling: Boolean) {
        // force prevent swiping while scrolling
        fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.isUserInputEnabled = !isScrolling
        // disable clickable tab elements while scrolling
        if (isScrolling) {
            // Views gathered across repeated true emissions accumulate in the set, so a single
            // false restores all of them.
            fragment.view?.findViewById<NonScrollableTabLayout>(R.id.tabLayout)?.touchables?.let { lockedTabs.addAll(it) }
        }
        lockedTabs.forEach {
            it.isClickable = !isScrolling
        }
        if (!isScrolling) lockedTabs.clear()
    }

}
