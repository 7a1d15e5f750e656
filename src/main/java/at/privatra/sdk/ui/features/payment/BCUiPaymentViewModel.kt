package at.privatra.sdk.ui.features.payment

import android.app.Activity

import androidx.lifecycle.viewModelScope

import at.privatra.sdk.token.BCTokenNoNetworkException
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.map
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnOverlayMiniAppResult
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnTokenBurned
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCancelOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnDeleteAccount
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadDeepLink
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadExternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadInternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnSettingsClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderViewModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEvent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEventForPaymentView
import at.privatra.sdk.ui.utils.rx.Nullable

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

import kotlinx.coroutines.launch

class BCUiPaymentViewModel : BCUiViewModel() {

    /**
     * Shows progress while the repository processes the scanned code. Any exception ends in a
     * dialog instead of propagating to the caller.
     */
    private suspend fun runQrCodeProcessing(barcode: String, secondaryKey: String, tertiaryKey: String) {
        try {
            progressService?.progressVisible?.accept(true)
            val result = cardRepository.processQrCode(barcode, secondaryKey, tertiaryKey)
            handleQrCodeResult(result)
        } catch (exception: Exception) {
            // Only a missing network gets its own mapped dialog, whose callback dismisses the
            // overlay views. Every other exception is shown as an invalid QR code.
            when (exception) {
                is BCTokenNoNetworkException -> {
                    messageRequests.raise(DialogRequest(exception.map().toDialogModel(context) {
                        dismissOverlayViews()
                    }))
                }
                else -> showQrCodeInvalidDialog()
            }
        } finally {
            // Runs after both success and failure, so the progress indicator is hidden and the
            // bottom sheets are dismissed either way.
            progressService?.progressVisible?.accept(false)
            navigationRequests.raise(DismissBottomSheets)
        }
    }

    //region Delegates
    private inner class CardViewEventConsumer : Consumer<BCUiCardViewEvent> {
        @Throws(Exception::class)
        override fun accept(viewEvent: BCUiCardViewEvent) {
            when (viewEvent) {
                is BCUiCardViewEventOnLoadInternal -> {
                    openBottomSheetWebView(
                        url = viewEvent.url,
                        title = viewEvent.title
                    )
                }
                is BCUiCardViewEventOnLoadExternal -> {
                    openExternalBrowser(url = viewEvent.url)
                }
                is BCUiCardViewEventOnLoadDeepLink -> {}
                // Reloading the barcode goes through the PIN view, with change-PIN and biometrics
                // both off.
                BCUiCardViewEventOnReloadBarcode -> {
                    notificationRepository.post(BCUiPaymentViewEventOnOpenPinView())
                }
                BCUiCardViewEventOnScanClicked -> {
                    openScanner()
                }
                BCUiCardViewEventOnSettingsClicked -> {
                    // The settings menu is opened by a suspend call. It runs in the view model's
                    // scope and is cancelled when that scope ends.
                    viewModelScope.launch {
                        showCardMenuSettings(viewModel = this@BCUiPaymentViewModel)
                    }
                }
                is BCUiCardViewEventOnWarningClicked -> {}
                is BCUiCardViewEventOnDeleteAccount -> {
                    openDeleteCardDialog(
                        accountId = viewEvent.cardId,
                        title = context.getCustomString(R.string.bcui_account_delete_title),
                        message = context.getCustomString(R.string.bcui_account_delete_message),
                        confirmButton = context.getCustomString(R.string.bcui_account_delete_button_confirm)
                    )
                }
                is BCUiCardViewEventOnCancelOnboarding -> {
                    // Cancelling onboarding reuses the delete dialog for the same card id. Its
                    // texts come from plain getString, while account deletion uses
                    // getCustomString.
                    openDeleteCardDialog(
                        accountId = viewEvent.cardId,
                        title = context.getString(R.string.bcui_onboarding_cancel_title),
                        message = context.getString(R.string.bcui_onboarding_cancel_message),
                        confirmButton = context.getString(R.string.bcui_onboarding_cancel_button_confirm)
                    )
                }
                is BCUiCardViewEventOnCardChanged -> {
                    // Records the newly selected card as the current card id.
                    currentCardId.accept(viewEvent.cardId)
                }
                is BCUICardViewEventOnOverlayMiniAppResult -> {
                    openWebViewSheet(url = viewEvent.resultUrl)
                }
            }
        }
    }
    //endregion

    private object CardHeaderMapper : Function<Nullable<CardHeaderModel>, CardHeaderViewModel> {
        /**
         * An empty Nullable still yields a header view model, built from a null model.
         */
        override fun apply(nullable: Nullable<CardHeaderModel>) = CardHeaderViewModel(nullable.value)
    }

    /**
     * Lets through only navigation events meant for the payment view.
     */
    private object NavigationEventPredicate : Predicate<NavigationEvent> {
        override fun test(event: NavigationEvent): Boolean = event is NavigationEventForPaymentView
    }

    /**
     * Lets through only token-burned card events.
     */
    private object TokenBurnedPredicate : Predicate<BCUiCardViewEvent> {
        override fun test(event: BCUiCardViewEvent) = event is BCUICardViewEventOnTokenBurned
    }

    /**
     * Ignores every error, for callers where a failure needs no reaction.
     */
    private object NoOpErrorConsumer : Function1<BCUiError, Unit> {
        override fun invoke(error: BCUiError) {}
    }

    companion object {
        /**
         * Ends the m-commerce flow with the no-active-card error when invoked.
         */
        private class NoActiveCardFinisher(
            private val activity: Activity,
            private val data: MCommerceData
        ) : Function0<Unit> {
            override fun invoke() {
                data.finishWithError(activity, MCommerceData.ERROR_NO_ACTIVE_CARD)
            }
        }

        /**
         * Behaves exactly like NoActiveCardFinisher, ending the flow with the same error.
         */
        private class NoActiveCardFinisherSecond(
            private val activity: Activity,
            private val data: MCommerceData
        ) : Function0<Unit> {
            override fun invoke() {
                data.finishWithError(activity, MCommerceData.ERROR_NO_ACTIVE_CARD)
            }
        }
    }
}
