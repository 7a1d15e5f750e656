/*
 * Public abstract card fragment whose createInstance returns a new BCUiCardFragmentImpl, so
 * callers never name the implementation class.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.features.base.BCUiBaseFragment

abstract class BCUiCardFragment : BCUiBaseFragment() {

    companion object {

        fun createInstance(): BCUiCardFragment {
            return BCUiCardFragmentImpl.createInstance()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
