/*
 * Maps a trigger event to the pager index to move to next, and asks the view model to skip once
 * the last page is showing.
 */
package at.privatra.sdk.ui.features.tutorial

import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import io.reactivex.functions.Function
import kotlin.Unit

internal class NextPageFunction(private val fragment: BCUiTutorialFragmentImpl) :
        Function<Unit, Int> {

    override fun apply(it: Unit): Int {
        // With pages.size of 3 and current item 2, skip() runs and 3 is returned. Without a view,
        // 0 is returned.
        val nextIndex = fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.let {
            if (it.currentItem >= fragment.viewModel.pages.size - 1) {
                fragment.viewModel.skip()
            }
            fragment.view?.findViewById<ViewPager2>(R.id.viewPager)?.currentItem ?: 0
        }?.plus(1)
                ?: return 0
        return nextIndex
    }
}
