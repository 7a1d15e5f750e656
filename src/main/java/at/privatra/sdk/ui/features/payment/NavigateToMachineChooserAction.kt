package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.viewservices.navigation.BluebuyNavigationRequest

/**
 * Executes a navigation request for navigation to the BB flow with the given SSID.
 */
internal class NavigateToMachineChooserAction(private val fragment: NavigationBridge) : () -> Unit {

    override fun invoke() {
        // The title and ssid are read when this is invoked, not when the action is constructed.
        fragment.viewModel.navigationRequests.raise(
            BluebuyNavigationRequest(
                fragment.viewModel.context.getString(R.string.bcui_blueBuy_machinechooserview_title),
                fragment.ssid
            )
        )
    }
}
