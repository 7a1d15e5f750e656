/*
 * Labels each tab with its one-based page number, so position 0 shows "1" and position 4 shows
 * "5".
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

object TabNumberStrategy : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = (position + 1).toString()
    }
}
