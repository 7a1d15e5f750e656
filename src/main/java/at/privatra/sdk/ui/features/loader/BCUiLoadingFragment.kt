/*
 * Declares the public abstract loading fragment type. Its companion factory gives callers a
 * concrete instance, built by the internal implementation for the indicator style they pass in.
 */
package at.privatra.sdk.ui.features.loader

import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle

abstract class BCUiLoadingFragment : BCUiBaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun createInstance(style: BCUiLoadingIndicatorStyle): BCUiLoadingFragment = BCUiLoadingFragmentImpl.createInstance(style)
    }
}
