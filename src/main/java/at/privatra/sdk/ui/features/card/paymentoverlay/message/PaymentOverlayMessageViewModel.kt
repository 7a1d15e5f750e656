/*
 * Turns a PaymentMessageModel into display values for the message overlay and picks the colour and
 * progress state from its revocation flag.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.message

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentMessageModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.KoinComponent
import org.koin.core.inject

internal class PaymentOverlayMessageViewModel(paymentMessageModel: PaymentMessageModel) :
    PaymentOverlayViewModel(), KoinComponent {

    val headerMessage = paymentMessageModel.headerMessage
    val footerMessage = paymentMessageModel.footerMessage

    val providerRepository: ProviderRepository by inject()

    /**
     * This is read during construction, so the injected repository resolves here and a missing
     * loading view provider makes construction throw. It must stay declared after
     * providerRepository.
     */
    val loadingFragment =
        providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.LIGHT)
            ?: throw Exception("Loading view provider provider not set!")
    /**
     * Revoked means a red background and no progress. Otherwise the background is blue and
     * progress is shown.
     */
    val backgroundColor = if (paymentMessageModel.isRevoked) {
        R.color.privatra_light_red
    } else {
        R.color.privatra_blue
    }
    val isProgressVisible = !paymentMessageModel.isRevoked
}
