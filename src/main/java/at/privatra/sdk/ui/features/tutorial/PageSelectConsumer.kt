/*
 * Moves the tutorial pager to the index it receives, and does nothing when the fragment has no
 * view.
 */
package at.privatra.sdk.ui.features.tutorial

import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

internal class PageSelectConsumer(private val fragment: BCUiTutorialFragmentImpl) :
        Consumer<Int> {
    override fun accept(nextItem: Int) {
        fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(
                nextItem
        )
    }
}
