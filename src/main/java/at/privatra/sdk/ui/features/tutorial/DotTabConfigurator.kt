/*
 * Supplies the tab setup used with a TabLayoutMediator for the tutorial pager. Each tab gets a
 * freshly loaded dot drawable, tinted with one color for the first tab and another color for every
 * other tab.
 */
package at.privatra.sdk.ui.features.tutorial

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import at.privatra.sdk.ui.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.jvm.internal.Ref

internal class DotTabConfigurator(
        private val fragment: BCUiTutorialFragmentImpl,
        private val firstColorRef: Ref.IntRef,
        private val otherColorRef: Ref.IntRef
) : TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Colors are read from the refs when each tab is configured, so whatever the refs hold at that
     * moment decides the tint. SRC_ATOP keeps the dot's shape and replaces its color.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {

        val dot =
                ContextCompat.getDrawable(
                        fragment.requireContext(),
                        R.drawable.bcui_shape_viewpager_dot
                )

        when (position) {
            0 -> {
                dot?.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(firstColorRef.element, BlendModeCompat.SRC_ATOP)
            }
            else -> dot?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(otherColorRef.element, BlendModeCompat.SRC_ATOP)
        }

        tab.icon = dot
    }
}
