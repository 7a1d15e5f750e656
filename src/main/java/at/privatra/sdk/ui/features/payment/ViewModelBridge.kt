package at.privatra.sdk.ui.features.payment

/**
 * Hands the payment view model to the consumer of the payable accounts.
 */
internal class ViewModelBridge(val viewModel: BCUiPaymentViewModel)
