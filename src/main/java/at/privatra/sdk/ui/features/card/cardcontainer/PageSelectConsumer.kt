package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

internal class PageSelectConsumer(@JvmField val fragment: CardContainerFragment) : Consumer<Int> {

    override fun accept(it: Int) {
        fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(it, true)

        // Post a follow-up update of the pager after a short delay
        fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.postDelayed(ViewPagerTransformRunnable(this), 50)
    }
}
