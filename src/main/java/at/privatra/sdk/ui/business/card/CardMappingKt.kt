/*
 * Turns a CardModel into the CardCellModel a card cell renders by picking one CardState. The
 * card's state is checked first. For active or preview cards the barcode state decides next, a
 * card overlay enabled by showOverlay outranks everything else, and only then does the payment
 * state pick a payment overlay view model or the plain barcode. Onboarding cards get a continue
 * URL from getContinueOnboardingUrl and suspended cards a help URL from resources. Every other
 * case, including a missing card, gets the default state.
 */
@file:JvmName("CardMappingKt")

package at.privatra.sdk.ui.business.card

import android.content.Context
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BarcodeStateError
import at.privatra.sdk.ui.business.models.BarcodeStateExpired
import at.privatra.sdk.ui.business.models.BarcodeStateLoaded
import at.privatra.sdk.ui.business.models.BarcodeStateLoading
import at.privatra.sdk.ui.business.models.BarcodeStateNotLoaded
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardModel
import at.privatra.sdk.ui.business.models.CardState
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStateBarcodeExpired
import at.privatra.sdk.ui.business.models.CardStateDefault
import at.privatra.sdk.ui.business.models.CardStateError
import at.privatra.sdk.ui.business.models.CardStateOnboarding
import at.privatra.sdk.ui.business.models.CardStateOverlay
import at.privatra.sdk.ui.business.models.CardStatePayment
import at.privatra.sdk.ui.business.models.CardStateSuspended
import at.privatra.sdk.ui.business.models.CardStateWaiting
import at.privatra.sdk.ui.business.models.PaymentMessageModel
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.PaymentStateCancelled
import at.privatra.sdk.ui.business.models.PaymentStateConfirm
import at.privatra.sdk.ui.business.models.PaymentStateError
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenCancelled
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenConfirm
import at.privatra.sdk.ui.business.models.PaymentStateMessage
import at.privatra.sdk.ui.business.models.PaymentStateSuccess
import at.privatra.sdk.ui.business.models.PaymentStateTokenBurned
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.message.PaymentOverlayMessageViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayConfirmMerchantTokenViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayConfirmViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayErrorViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlaySuccessViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayTokenBurnedViewModel
import at.privatra.sdk.ui.presentation.extensions.getCustomString

/**
 * Appends the flag with an ampersand, so the portal URL is expected to carry a query string
 * already; one ending in ?id=5 becomes ?id=5&uses_new_url_scheme=1.
 */
fun BCCard.getContinueOnboardingUrl(): String {
    return "$onboardingPortalUrl&uses_new_url_scheme=1"
}

/**
 * numOfCards and isLoading only matter for the default state; every other state ignores them.
 */
internal fun CardModel.toCardCellModel(context: Context, numOfCards: Int = 0, isLoading: Boolean = false): CardCellModel {
    // A null card gives a null state, which falls into the else branch below.
    val cardState: CardState = when (card?.state) {
        BCCardState.ACTIVE, BCCardState.PREVIEW -> {
            // Rebinding barcodeState lets the Loaded branch smart-cast and read barcode; with no
            // else branch this when must cover every barcode state, so a new one will not compile
            // until it is handled here.
            when (val barcodeState = barcodeState) {
                is BarcodeStateLoaded -> {
                    // An overlay is used only when showOverlay is set and the card has one, and it
                    // then hides both any payment in progress and the barcode.
                    val overlay = if (showOverlay) card?.overlay else null
                    if (overlay != null) {
                        CardStateOverlay(CardOverlayViewModel(overlay))
                    } else {
                        // Each branch needs paymentOverlayModel to match its state: a
                        // PaymentMessageModel for PaymentStateMessage and a PaymentModel for every
                        // other state, since the cast throws otherwise. Cancelled payments reuse
                        // the error view with isCancelled set, and a cancelled merchant token
                        // reuses the merchant confirm view with alreadyConfirmed set.
                        when (val paymentState = paymentState) {
                            is PaymentStateConfirm -> CardStatePayment(
                                PaymentOverlayConfirmViewModel(
                                    context, paymentState.paymentOverlayModel as PaymentModel
                                )
                            )

                            is PaymentStateMerchantTokenConfirm -> CardStatePayment(
                                PaymentOverlayConfirmMerchantTokenViewModel(
                                    context,
                                    paymentState.paymentOverlayModel as PaymentModel,
                                    paymentState.confirmMessage
                                )
                            )

                            is PaymentStateSuccess -> CardStatePayment(
                                PaymentOverlaySuccessViewModel(
                                    context,
                                    paymentState.paymentOverlayModel as PaymentModel,
                                    paymentState.isMerchantTokenState
                                )
                            )

                            is PaymentStateError -> CardStatePayment(
                                PaymentOverlayErrorViewModel(
                                    context,
                                    paymentState.paymentOverlayModel as PaymentModel,
                                    showMerchant = paymentState.isMerchantTokenState
                                )
                            )

                            is PaymentStateCancelled -> CardStatePayment(
                                PaymentOverlayErrorViewModel(
                                    context,
                                    paymentState.paymentOverlayModel as PaymentModel,
                                    isCancelled = true
                                )
                            )
                            is PaymentStateMerchantTokenCancelled -> CardStatePayment(
                                PaymentOverlayConfirmMerchantTokenViewModel(
                                    context,
                                    paymentState.paymentOverlayModel as PaymentModel,
                                    alreadyConfirmed = true
                                )
                            )
                            is PaymentStateMessage -> CardStatePayment(
                                PaymentOverlayMessageViewModel(
                                    paymentState.paymentOverlayModel as PaymentMessageModel
                                )
                            )
                            is PaymentStateTokenBurned -> CardStatePayment(
                                PaymentOverlayTokenBurnedViewModel(
                                    context,
                                    paymentState.paymentOverlayModel as PaymentModel
                                )
                            )
                            // No payment in progress, so the barcode itself is shown. The Privatra
                            // logo is on unless the card says otherwise, including when card is
                            // null.
                            null -> CardStateActiveBarcode(
                                barcodeState.barcode.onlineLongCode,
                                barcodeState.barcode.shortCode,
                                card?.barcodeColor,
                                card?.isShowPrivatraLogo ?: true
                            )
                        }
                    }
                }

                // An expired barcode still yields to an overlay but ignores paymentState entirely.
                BarcodeStateExpired -> {
                    val overlay = if (showOverlay) card?.overlay else null
                    if (overlay != null) {
                        CardStateOverlay(CardOverlayViewModel(overlay))
                    } else {
                        CardStateBarcodeExpired
                    }
                }

                // The cause of the barcode failure is not kept; the error always carries this
                // fixed message.
                BarcodeStateError -> CardStateError(Exception("Failed loading barcodes."))
                // A barcode that is not yet loaded and one that is loading look the same to the
                // user.
                BarcodeStateNotLoaded -> CardStateWaiting
                BarcodeStateLoading -> CardStateWaiting
            }
        }

        BCCardState.ONBOARDING -> {
            // card!! holds here because card?.state only yields ONBOARDING from a non-null card.
            val url = card!!.getContinueOnboardingUrl()
            CardStateOnboarding(continueOnboardingUrl = url)
        }

        BCCardState.SUSPENDED -> {
            // The help link comes from a string resource through getCustomString, not from the
            // card.
            val customString = context.getCustomString(R.string.bcui_static_url_suspendedHelp)
            CardStateSuspended(detailsUrl = customString)
        }

        else -> {
            // The first flag is true when there is at most one card, so the default numOfCards of
            // 0 gives true and 3 gives false; this branch returns at once instead of reaching the
            // shared return.
            val state = CardStateDefault(numOfCards <= 1, isLoading)
            return CardCellModel(state)
        }
    }
    // Every other branch ends here, with its chosen state wrapped in the cell model.
    return CardCellModel(cardState)
}
