/*
 * Public entry point for the tutorial screen: createInstance hides the concrete type and passes
 * the tutorial to the internal implementation, which keeps it in the fragment arguments.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.ui.features.base.BCUiBaseFragment

abstract class BCUiTutorialFragment : BCUiBaseFragment() {
    companion object {
        fun createInstance(tutorial: BCTutorial): BCUiTutorialFragment {
            return BCUiTutorialFragmentImpl.createInstance(tutorial)
        }
    }
}
