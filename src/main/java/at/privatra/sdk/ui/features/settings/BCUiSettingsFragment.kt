package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.features.base.BCUiBaseFragment

/**
 * The internal constructor keeps code outside the module from subclassing; instances come only
 * from createInstance.
 */
abstract class BCUiSettingsFragment internal constructor() : BCUiBaseFragment() {

    companion object {
        /**
         * To instantiate the [BCUiSettingsFragment] view, just create
         * a new instance of it by using this factory method.
         */
        fun createInstance(cardMenu: BCCardMenu): BCUiSettingsFragment {
            return BCUiSettingsFragmentImpl.createInstance(cardMenu)
        }
    }

}
