/*
 * Request carrying a single VendingMachine, which is required and not nullable.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.bluebuy.VendingMachine

class ChooseProductNavigationRequest(val machine: VendingMachine): NavigationRequest()
