package at.privatra.sdk.ui.features.payment

/**
 * Hands the payment view model and the machine's SSID (null for any machine) to the action that
 * opens the vending machine flow.
 */
internal class NavigationBridge(val viewModel: BCUiPaymentViewModel, val ssid: String?)
