/*
 * Exposes a factory that hands out BCUiScanFragmentImpl's instance typed as the abstract scan
 * fragment.
 */
package at.privatra.sdk.ui.features.scan

import at.privatra.sdk.ui.features.base.BCUiBaseFragment

abstract class BCUiScanFragment : BCUiBaseFragment() {

    companion object {

        fun createInstance(): BCUiScanFragment {
            return BCUiScanFragmentImpl.createInstance()
        }
    }

}
