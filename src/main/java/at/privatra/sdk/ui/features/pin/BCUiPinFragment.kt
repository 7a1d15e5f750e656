/*
 * Public entry type for the PIN screen; createInstance delegates to BCUiPinFragmentImpl, with all
 * three flags defaulting to false.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.features.base.BCUiBaseFragment

abstract class BCUiPinFragment : BCUiBaseFragment() {

    companion object {
        fun createInstance(changePin: Boolean = false, useBiometrics: Boolean = false, showPinInfoButton: Boolean = false): BCUiPinFragment =
            BCUiPinFragmentImpl.createInstance(changePin, useBiometrics, showPinInfoButton)
    }
}
