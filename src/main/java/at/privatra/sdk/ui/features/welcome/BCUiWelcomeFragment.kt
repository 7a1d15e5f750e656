/*
 * Exposes the welcome screen as an abstract fragment whose factory returns the internal
 * implementation.
 */
package at.privatra.sdk.ui.features.welcome

import at.privatra.sdk.ui.features.base.BCUiBaseFragment

abstract class BCUiWelcomeFragment : BCUiBaseFragment() {

    companion object {
        fun createInstance(): BCUiWelcomeFragment =
            BCUiWelcomeFragmentImpl.createInstance()
    }
}
