/*
 * Abstract base for the product chooser fragment; createInstance delegates to
 * ChooseProductFragmentImpl, which puts the machine into the fragment's arguments before returning
 * it.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.features.base.BCUiBaseFragment

abstract class ChooseProductFragment : BCUiBaseFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        //
        // Factory methods
        //

        fun createInstance(machine: VendingMachine): ChooseProductFragment {
            return ChooseProductFragmentImpl.createInstance(machine)
        }
    }
}
