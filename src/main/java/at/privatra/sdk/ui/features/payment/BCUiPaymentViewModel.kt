/*
 * Drives the payment screen. It listens to the card, scan, settings, bottom sheet, web view, VAS
 * web view and Bluebuy events carried by the notification repository, and turns them into
 * navigation and message requests that the screen reads from navigationRequest and messageRequest.
 * Layout flags and the card header go into behavior relays, so observers that bind late still get
 * the last value. QR, promo and connect codes all pass through processCode. An mCommerce flow
 * starts with initMCommerce and ends through the success, error or cancel method, and each of
 * these clears the stored url scheme and stops the timeout timer.
 */
package at.privatra.sdk.ui.features.payment

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCLog
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.models.BCUiGenericError
import at.privatra.sdk.ui.business.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.business.models.DEFAULT_HEIGHT
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.MiniAppData
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.toGenericChooserModel
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnOnboardingStarted
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnRequestPayment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnSuccess
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEventOnClose
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceCancelled
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEventOnSelected
import at.privatra.sdk.ui.features.scan.BCUiScanViewEventOnBluetoothButton
import at.privatra.sdk.ui.features.scan.BCUiScanViewEventOnClose
import at.privatra.sdk.ui.features.scan.BCUiScanViewEventOnError
import at.privatra.sdk.ui.features.scan.BCUiScanViewEventOnScan
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnLoad
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnClose
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnError
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnLoad
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnOnboarding
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnOverlayWebView
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnPayment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnScanner
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnClose
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnError
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getCloseButton
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderViewModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.DismissRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetDialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetWebViewNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEventForPaymentView
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.RootNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import at.privatra.sdk.token.BCTokenNoNetworkException
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.models.map
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnOverlayMiniAppResult
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnTokenBurned
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCancelOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnDeleteAccount
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadDeepLink
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadExternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadInternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnSettingsClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEvent
import at.privatra.sdk.ui.utils.rx.Nullable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * The screen learns everything through the two request streams and the relays below. Construction
 * already subscribes to every event stream and may start processing a stored url scheme code.
 */
internal class BCUiPaymentViewModel(
    savedStateHandle: SavedStateHandle,
    internal val context: Context,
    internal val cardRepository: CardRepository,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository,
    private val pinRepository: PinRepository,
    private val onboardingService: OnboardingService
) : ViewModel() {
    /**
     * Holds every long-lived subscription, including the current account chooser one; all of them
     * are disposed together in onCleared.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set from outside after construction; while it is null, code processing runs without toggling
     * a progress indicator.
     */
    var progressService: ProgressService? = null

    /**
     * Writable side of the navigation stream, internal so other code in the module can raise on
     * it; the view only sees the read-only navigationRequest.
     */
    internal val navigationRequests = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequests

    /**
     * Dialogs and dismiss requests for the screen; being private, only this class raises on it.
     */
    private val messageRequests = ViewRequestImpl<MessageRequest>()
    val messageRequest: ViewRequest<MessageRequest> = messageRequests

    /**
     * Timer of the running mCommerce flow. It is kept apart from disposables so initMCommerce can
     * replace it and clearMCommerceState can stop it.
     */
    private var mCommerceTimeout: Disposable? = null
    /**
     * Subscription of the most recent account chooser, kept so the next chooser can drop it from
     * disposables.
     */
    private var accountChooserSubscription: Disposable? = null

    /**
     * Layout flags set once in init; BehaviorRelay replays the last value, so views that bind
     * later still see it.
     */
    val showCardHeader: BehaviorRelay<Boolean> = BehaviorRelay.create()
    val showCardContainer: BehaviorRelay<Boolean> = BehaviorRelay.create()
    val showFooterContainer: BehaviorRelay<Boolean> = BehaviorRelay.create()
    val showCustomHeader: BehaviorRelay<Boolean> = BehaviorRelay.create()
    val maximizeCustomHeader: BehaviorRelay<Boolean> = BehaviorRelay.create()
    val showCustomFooter: BehaviorRelay<Boolean> = BehaviorRelay.create()
    /**
     * Fed by the card header stream through CardHeaderMapper for the whole life of the view model.
     */
    val cardHeaderViewModel: BehaviorRelay<CardHeaderViewModel> = BehaviorRelay.create()
    /**
     * Card picked for mCommerce or announced by BCUiCardViewEventOnCardChanged; it starts empty,
     * so observers receive nothing until a card is set.
     */
    val currentCardId: BehaviorRelay<String> = BehaviorRelay.create()
    /**
     * Starts false and is set to true on a VAS web view error; nothing in this class sets it back
     * to false.
     */
    val isVasWebViewError: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    /**
     * Read from the settings on each access rather than captured at construction.
     */
    val isTestEnvironment: Boolean
        get() = settingsRepository.isTestEnvironment


    /**
     * True once an account was picked in the mCommerce chooser. initMCommerce resets it, and it is
     * read when the chooser sheet closes to tell a pick from a cancel.
     */
    private var accountSelected: Boolean = false

    init {
        // Every emission of the current card header becomes a new CardHeaderViewModel in the
        // relay.
        disposables.add(
            cardRepository.currentCardHeader
                .map(CardHeaderMapper)
                .subscribe(cardHeaderViewModel)
        )

        // This is true only for USER_SCAN and drives the card header. The footer checks use
        // cardRepository.showVasWebView instead.
        val showVasWebView = cardRepository.appType == BCUiSdkConfig.AppType.USER_SCAN
        showCardHeader.accept(showVasWebView)
        // The card container is shown only for MERCHANT_SCAN, so for any other app type but
        // USER_SCAN both the header flag and the container flag are false.
        showCardContainer.accept(
            cardRepository.appType == BCUiSdkConfig.AppType.MERCHANT_SCAN
        )
        // The footer container appears when the VAS web view is shown or a custom footer exists;
        // the flags below decide which of the two fills it.
        showFooterContainer.accept(cardRepository.showVasWebView || providerRepository.customLayoutProvider?.customFooter != null)
        showCustomHeader.accept(providerRepository.customLayoutProvider?.customHeader != null)
        // The custom header takes the full space only with a custom header, no custom footer and
        // no VAS web view. For example, header set, footer null and showVasWebView false give
        // true; adding a footer gives false.
        maximizeCustomHeader.accept(
            providerRepository.customLayoutProvider?.customHeader != null &&
                    providerRepository.customLayoutProvider?.customFooter == null &&
                    !cardRepository.showVasWebView
        )
        // The custom footer yields to the VAS web view: with both present this is false while
        // showFooterContainer is true.
        showCustomFooter.accept(providerRepository.customLayoutProvider?.customFooter != null && !cardRepository.showVasWebView)

        // The event subscriptions are set up before the ready event is posted and any stored url
        // scheme code is processed at the end of init.
        subscribeCardViewEvents()
        subscribeScanViewEvents()
        subscribeSettingsViewEvents()
        subscribeBottomSheetEvents()
        subscribeWebViewEvents()
        subscribeVasWebViewEvents()
        subscribeBluebuyEvents()

        // Only navigation events addressed to the payment view pass the filter; the request they
        // wrap is forwarded unchanged to the screen.
        disposables.add(
            notificationRepository.navigationEvent
                .filter(NavigationEventPredicate)
                .subscribeIO {
                    (it as? NavigationEventForPaymentView)?.let { event ->
                        navigationRequests.raise(event.navigationRequest)
                    }
                }
        )

        // A second subscription to card view events. CardViewEventConsumer ignores burned tokens,
        // so this is the only reaction: dialogs and sheets close and the cards reload.
        disposables.add(
            notificationRepository.cardViewEvent
                .filter(TokenBurnedPredicate)
                .subscribeIO {
                    dismissOverlayViews()
                }
        )
        // Posted through the notification repository after every subscription above has been set
        // up.
        notificationRepository.post(BCUiPaymentViewEventPaymentOnboardingReady)
        // A promo code or lookup data stored from a url scheme is handled right away, during
        // construction.
        processUrlScheme()
    }

    override fun onCleared() {
        // The timeout timer is not in disposables, so it has to be disposed on its own.
        disposables.dispose()
        mCommerceTimeout?.dispose()
        super.onCleared()
    }

    /**
     * Shared reset step used by closes, dialog buttons and burned tokens. It dismisses any dialog,
     * closes all bottom sheets and reloads the cards, in that order.
     */
    internal fun dismissOverlayViews() {
        messageRequests.raise(DismissRequest)
        navigationRequests.raise(DismissBottomSheets)
        cardRepository.reloadCards()
    }

    /**
     * Shown when code processing fails with any exception other than a no-network one; its close
     * button runs dismissOverlayViews.
     */
    private fun showQrCodeInvalidDialog() {
        val model = BCUiDialogModel(
            iconRes = R.drawable.bcui_ic_error,
            iconTintColorRes = R.color.privatra_blue,
            title = context.getCustomString(R.string.bcui_error_qrCodeInvalid_title),
            message = context.getCustomString(R.string.bcui_error_qrCodeInvalid_message),
            actions = listOf(
                context.getCloseButton {
                    dismissOverlayViews()
                }
            )
        )
        messageRequests.raise(DialogRequest(model))
    }

    // Reacts to the action returned by the token SDK for a processed QR code
    private fun handleQrCodeResult(result: BCTokenQRCodeResponse) {
        // WEBVIEW opens the URL outside the app, WEBVIEW_INTERNAL opens it in a bottom sheet that
        // uses the VAS web view, and SUCCESS shows a success dialog; any action not listed is
        // ignored.
        when (result.action) {
            BCTokenQRCodeResponse.QRCodeAction.WEBVIEW ->
                navigationRequests.raise(ExternalBrowserRequest(result.webViewUrl))

            BCTokenQRCodeResponse.QRCodeAction.WEBVIEW_INTERNAL ->
                openBottomSheetWebView(null, result.webViewUrl, true, openedFromMainVas = false)

            BCTokenQRCodeResponse.QRCodeAction.SUCCESS ->
                showResultDialog(result.title, result.message, false)

            BCTokenQRCodeResponse.QRCodeAction.ERROR -> {
                // While mCommerce data is present, the error is posted to the card view as an
                // mCommerce error event instead of being shown as a dialog.
                if (settingsRepository.mCommerceData != null) {
                    notificationRepository.post(
                        BCUICardViewEventOnMCommerceError(BCUiGenericError(result.message))
                    )
                } else {
                    showResultDialog(result.title, result.message, true)
                }
            }

            else -> Unit
        }
    }

    /**
     * Success, error and payment request from the Bluebuy view all close the bottom sheets first
     * and then return to the root, popping it inclusively.
     */
    private fun subscribeBluebuyEvents() {
        disposables.add(
            notificationRepository.bluebuyViewEvent.subscribeIO(
                Consumer {
                    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
                    when (it) {
                        is BCUiBluebuyViewEventOnSuccess,
                        is BCUiBluebuyViewEventOnError,
                        is BCUiBluebuyViewEventOnRequestPayment -> {
                            navigationRequests.raise(DismissBottomSheets)
                            navigationRequests.raise(RootNavigationRequest(popInclusive = true))
                        }

                        null -> Unit
                    }
                }
            )
        )
    }

    /**
     * Closing the mCommerce chooser without a pick posts a cancellation. Closing any other sheet
     * reloads the cards only when updateLockState returns false.
     */
    private fun subscribeBottomSheetEvents() {
        disposables.add(
            notificationRepository.bottomSheetViewEvent.subscribeIO(
                Consumer { event ->
                    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
                    when (event) {
                        is BottomSheetViewEventOnClose -> {
                            when (event.tag) {
                                "TAG_MCOMMERCE_CARD_CHOOSER" -> {
                                    // accountSelected is set before startMCommerce dismisses the
                                    // sheets, so a close that follows a pick posts no
                                    // cancellation.
                                    if (accountSelected == false) {
                                        notificationRepository.post(BCUICardViewEventOnMCommerceCancelled)
                                    }
                                }

                                else -> {
                                    // updateLockState is called on every close of a sheet other
                                    // than the chooser, whether or not the cards are then
                                    // reloaded.
                                    if (pinRepository.updateLockState() == false) {
                                        cardRepository.reloadCards()
                                    }
                                }
                            }
                        }

                        null -> Unit
                    }
                }
            )
        )
    }

    /**
     * Card view events go to CardViewEventConsumer, an inner class, so it can reach this view
     * model's state and methods.
     */
    private fun subscribeCardViewEvents() {
        disposables.add(
            notificationRepository.cardViewEvent.subscribeIO(
                CardViewEventConsumer()
            )
        )
    }

    private fun subscribeScanViewEvents() {
        disposables.add(
            notificationRepository.scanViewEvent.subscribeIO(
                Consumer { event ->
                    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
                    when (event) {
                        is BCUiScanViewEventOnScan -> {
                            // processCode may only launch a coroutine, so the back navigation
                            // below leaves the scanner without waiting for the result.
                            processCode(event.code, null)
                            navigationRequests.raise(BackNavigationRequest())
                        }

                        // Same outcome as a connect code whose ssid is missing or is manual:
                        // connectBluetoothDevice receives null.
                        BCUiScanViewEventOnBluetoothButton -> connectBluetoothDevice(null)

                        // Closing the scanner resets the overlays first and then navigates back.
                        BCUiScanViewEventOnClose -> {
                            dismissOverlayViews()
                            navigationRequests.raise(BackNavigationRequest())
                        }

                        is BCUiScanViewEventOnError -> openError(
                            error = event.errorType
                        )

                        null -> Unit
                    }
                }
            )
        )
    }

    /**
     * A settings entry opens its URL in a bottom sheet web view under the given title.
     */
    private fun subscribeSettingsViewEvents() {
        disposables.add(
            notificationRepository.settingsViewEvent.subscribeIO(
                Consumer { event ->
                    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
                    when (event) {
                        is BCUiSettingsViewEventOnLoad -> {
                            openBottomSheetWebView(event.title, event.url)
                        }

                        null -> Unit
                    }
                }
            )
        )
    }

    /**
     * Each stored code that is present is processed and then the stored url scheme is cleared;
     * both codes go through processCode without a mini app id.
     */
    private fun processUrlScheme() {
        settingsRepository.promoCode?.let { promoCode ->
            processCode(promoCode, null)
            settingsRepository.clearUrlScheme()
        }

        settingsRepository.lookupData?.let { data ->
            processCode(data, null)
            settingsRepository.clearUrlScheme()
        }
    }

    private fun subscribeVasWebViewEvents() {
        disposables.add(
            notificationRepository.vasWebViewEvent.subscribeIO(
                Consumer { event ->
                    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
                    when (event) {
                        // VAS web view events not listed in this when are ignored.
                        BCUiVasWebViewEventOnClose -> {
                            dismissOverlayViews()
                        }

                        is BCUiVasWebViewEventOnPayment ->
                            startPayment(event.paymentParams, event.isOverlayWebView)

                        is BCUiVasWebViewEventOnLoad -> {
                            // loadExternal chooses between the device browser and an in-app bottom
                            // sheet web view without a title.
                            if (event.loadExternal) {
                                openExternalBrowser(event.url)
                            } else {
                                openBottomSheetWebView(
                                    url = event.url,
                                )
                            }
                        }

                        is BCUiVasWebViewEventOnOverlayWebView -> {
                            // The overlay web view gets its own VAS fragment, sized by
                            // heightInPercent.
                            openWebViewSheet(
                                event.url,
                                event.title,
                                event.heightInPercent,
                                event.options
                            )
                        }

                        BCUiVasWebViewEventOnScanner -> {
                            openScanner()
                        }

                        is BCUiVasWebViewEventOnError -> {
                            // Only records the error in the relay; no dialog or sheet is raised
                            // here.
                            isVasWebViewError.accept(true)
                        }

                        null -> Unit
                        else -> {}
                    }
                }
            )
        )
    }

    /**
     * A web view error opens the error bottom sheet and a close resets the overlays; every other
     * web view event is ignored.
     */
    private fun subscribeWebViewEvents() {
        disposables.add(
            notificationRepository.webViewEvent.subscribeIO(
                Consumer { event ->
                    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
                    when (event) {
                        is BCUiWebViewEventOnError -> openError(
                            error = event.errorType
                        )

                        BCUiWebViewEventOnClose -> {
                            dismissOverlayViews()
                        }

                        null -> Unit
                        else -> {}
                    }
                }
            )
        )
    }

    /**
     * Finishes a running mCommerce request as cancelled for the given activity, if there is one,
     * and clears the flow state in every case.
     */
    fun cancelMCommerce(activity: Activity) {
        settingsRepository.mCommerceData?.finishWithCancel(activity)
        clearMCommerceState()
    }

    /**
     * Suspends while the card repository provides the base URL; the retailer is inserted as is,
     * without URL encoding.
     */
    suspend fun getVasWebViewUrl(): String {
        // For URL U and retailer R, the result is U#?retailer=R.
        return String.format(
            "%1\$s#?retailer=%2\$s",
            cardRepository.getVasWebViewUrl(),
            settingsRepository.retailer
        )
    }

    /**
     * Does nothing without mCommerce data. Otherwise the number of payable accounts picks the
     * path: none shows a dialog, exactly one starts mCommerce directly, and two or more open the
     * account chooser.
     */
    fun initMCommerce(activity: Activity) {
        // Reset for each new flow, so a chooser closed without a pick counts as a cancel.
        accountSelected = false
        settingsRepository.mCommerceData?.let { mCommerceData ->
            mCommerceTimeout?.dispose()
            mCommerceTimeout = Observable.timer(15, TimeUnit.MINUTES)
                .subscribe {
                    settingsRepository.clearUrlScheme()
                }

            // Throws when no card provider is set.
            providerRepository.cardProvider?.let { cardProvider ->
                cardProvider.getPayableAccounts()?.let { payableAccounts ->
                    when (payableAccounts.size) {
                        0 -> {
                            // With no payable accounts, the full card list from the token manager
                            // tells an empty wallet apart from cards that are not among the
                            // payable accounts.
                            val cards = BCTokenManager.Instance.get().getCards(null)
                            val dialogModel = when (cards.isEmpty()) {
                                // No cards at all: the cancel button finishes the request with
                                // ERROR_NO_ACTIVE_CARD, and the primary button starts onboarding.
                                true -> BCUiDialogModel(
                                    iconRes = R.drawable.bcui_ic_error,
                                    iconTintColorRes = R.color.privatra_blue,
                                    title = context.getCustomString(
                                        R.string.bcui_urlScheme_noCards_title
                                    ),
                                    message = context.getCustomString(
                                        R.string.bcui_urlScheme_noCards_message
                                    ),
                                    actions = listOf(
                                        context.getCancelButton(
                                            NoActiveCardFinisherSecond(
                                                activity,
                                                mCommerceData
                                            )
                                        ),
                                        BCUiDialogModel.ActionModel(
                                            title = context.getString(R.string.bcui_urlScheme_button_startOnboarding_title),
                                            type = BCUiDialogModel.ActionModel.Type.PRIMARY
                                        ).apply {
                                            // Subscribes to payableAccounts before the onboarding
                                            // event is posted and takes only the first emission,
                                            // which PayableAccountsConsumer handles through
                                            // ViewModelBridge.
                                            action = {
                                                BCLog.d("MCOMMERCE", "Payableaccounts subscribe")
                                                cardRepository.payableAccounts.take(1)
                                                    .subscribe(
                                                        PayableAccountsConsumer(
                                                            ViewModelBridge(this@BCUiPaymentViewModel)
                                                        )
                                                    )

                                                notificationRepository.post(BCUiVasWebViewEventOnOnboarding)
                                            }
                                        }
                                    )
                                )

                                // Cards exist but none is payable: the only button finishes the
                                // request with ERROR_NO_ACTIVE_CARD.
                                false -> BCUiDialogModel(
                                    iconRes = R.drawable.bcui_ic_error,
                                    iconTintColorRes = R.color.privatra_blue,
                                    title = context.getCustomString(
                                        R.string.bcui_error_urlScheme_noPayableCards_title
                                    ),
                                    message = context.getCustomString(
                                        R.string.bcui_error_urlScheme_noPayableCards_message
                                    ),
                                    actions = listOf(
                                        BCUiDialogModel.ActionModel(
                                            title = context.getString(R.string.bcui_button_close),
                                            type = BCUiDialogModel.ActionModel.Type.PRIMARY
                                        ).apply {
                                            action = NoActiveCardFinisher(
                                                activity,
                                                mCommerceData
                                            )
                                        }
                                    )
                                )
                            }

                            messageRequests.raise(DialogRequest(dialogModel))
                        }

                        1 -> {
                            // A single account needs no choice, so mCommerce starts with it
                            // directly.
                            startMCommerce(payableAccounts.first())
                        }

                        else -> {
                            // Two or more accounts: the pick happens in the chooser sheet.
                            showAccountChooser(payableAccounts)
                        }
                    }
                }
            } ?: throw Exception("Card provider not set!")
        }
    }

    /**
     * Hands token and barcode back through the mCommerce data when a flow is running, then clears
     * the flow state in any case.
     */
    fun onMCommerceSuccess(
        activity: Activity,
        token: String,
        barcode: String
    ) {
        settingsRepository.mCommerceData?.let {
            it.finishWithSuccess(activity, token, barcode)
        }
        clearMCommerceState()
    }

    /**
     * The error message is wrapped in a BCTokenException for the caller; the state is cleared even
     * when no flow is running.
     */
    fun onMCommerceError(
        activity: Activity,
        error: BCUiError
    ) {
        settingsRepository.mCommerceData?.let {
            it.finishWithError(
                activity, BCTokenException(error.message)
            )
        }
        clearMCommerceState()
    }

    /**
     * Codes containing /connect? take the Bluetooth path. Any other code is processed on the
     * current card inside viewModelScope, and it is dropped when no current card id is set.
     */
    private fun processCode(code: String, miniAppId: String?) {
        if (code.contains("/connect?")) {
            handleConnectCode(code)
        } else {
            cardRepository.currentCardId?.let { cardId ->
                viewModelScope.launch {
                    ProcessQrCodeCoroutine(cardId, this@BCUiPaymentViewModel, code, miniAppId).execute()
                }
            }
        }
    }

    /**
     * Error and success dialogs differ only in icon and button type; the continue button always
     * resets the overlays.
     */
    private fun showResultDialog(
        title: String,
        message: String,
        isError: Boolean
    ) {
        val dialogModel = BCUiDialogModel(
            iconRes = if (isError) R.drawable.bcui_ic_error else R.drawable.bcui_ic_success,
            title = title,
            message = message,
            actions = listOf(
                BCUiDialogModel.ActionModel(
                    title = context.getString(R.string.bcui_button_continue),
                    type = if (isError) {
                        BCUiDialogModel.ActionModel.Type.ERROR
                    } else {
                        BCUiDialogModel.ActionModel.Type.PRIMARY
                    }
                ).apply {
                    action = {
                        dismissOverlayViews()
                    }
                }
            )
        )

        messageRequests.raise(DialogRequest(dialogModel))
    }

    /**
     * Example: ssid=manual or ssid=MANUAL connects with null, ssid=abc connects with abc, and a
     * code with no ssid parameter also gives null.
     */
    private fun handleConnectCode(code: String) {
        if (code.contains("/connect?")) {
            val connectCode = Uri.parse(code)
            val ssid = connectCode.getQueryParameter("ssid")
            connectBluetoothDevice(if (!ssid.equals("manual", true)) ssid else null)
        }
    }

    /**
     * Throws when no card provider is set. A provider that can pay stores the mini app data in the
     * settings and processes its code with the stored mini app id; otherwise a dialog offers
     * onboarding.
     */
    private fun startPayment(paymentParams: String, isOverlayWebView: Boolean) {
        providerRepository.cardProvider?.let { provider ->
            if (provider.canPay) {
                val miniAppData = MiniAppData(paymentParams, isOverlayWebView)
                settingsRepository.miniAppData = miniAppData
                processCode(miniAppData.code, settingsRepository.miniAppId)
            } else {
                val dialogModel = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getCustomString(
                        R.string.bcui_miniapp_onboardingError_title
                    ),
                    message = context.getCustomString(
                        R.string.bcui_miniapp_onboardingError_message
                    ),
                    actions = listOf(
                        context.getCancelButton(),
                        BCUiDialogModel.ActionModel(
                            title = context.getCustomString(
                                R.string.bcui_miniapp_onboardingError_button
                            ),
                            type = BCUiDialogModel.ActionModel.Type.PRIMARY
                        ).apply {
                            // Posts the onboarding event first, then the matching tracking event.
                            action = {
                                notificationRepository.post(BCUiVasWebViewEventOnOnboarding)
                                notificationRepository.post(BCUiTrackingEventOnOnboardingStarted)
                            }
                        }
                    )
                )

                messageRequests.raise(DialogRequest(dialogModel))
            }
        } ?: throw Exception("Card provider not set!")
    }

    private fun openWebViewSheet(
        url: String,
        title: String?,
        heightInPercent: Int,
        options: String?
    ) {
        // A null title becomes an empty string in the sheet model.
        val model = BottomSheetModel(
            heightInPercent = heightInPercent,
            title = title ?: ""
        )
        // The fragment is given the URL before it is set as the sheet content and the request is
        // raised.
        val fragment = BCUiVasWebViewFragment.createInstance(options, true)
        fragment.load(url)
        model.content = fragment
        navigationRequests.raise(BottomSheetNavigationRequest(model))
    }

    private fun openExternalBrowser(url: String) {
        navigationRequests.raise(ExternalBrowserRequest(url))
    }

    /**
     * Throws when no camera provider is set. The permission request gets a scan action bound to
     * this view model and an empty second callback.
     */
    private fun openScanner() {
        val provider = providerRepository.cameraProvider
            ?: throw Exception("Camera provider not set!")

        val scanAction = ScanNavigationAction(this)
        provider.requestCameraPermission(scanAction) {}
    }

    /**
     * Throws when no Bluetooth provider is set. The location check runs inside the Bluetooth
     * callback, so a missing location provider only throws once that callback runs; the navigation
     * action carries the ssid, which is null for the manual case.
     */
    private fun connectBluetoothDevice(ssid: String?) {
        providerRepository.bluetoothProvider?.let { provider ->
            provider.requestBluetooth({
                providerRepository.locationProvider?.let { locationProvider ->
                    locationProvider.requestLocationService(
                        NavigateToMachineChooserAction(NavigationBridge(this, ssid))
                    ) {}
                } ?: throw Exception("Location provider not set!")
            }) {}
        } ?: throw Exception("Bluetooth provider not set!")
    }

    /**
     * Shows the error as a bottom sheet dialog whose actions are bound to a DismissOverlayAction
     * for this view model; the title defaults to null.
     */
    internal fun openError(title: String? = null, error: BCUiError) {
        navigationRequests.raise(
            BottomSheetDialogNavigationRequest(
                title,
                error.toDialogModel(context, DismissOverlayAction(this))
            )
        )
    }

    /**
     * The defaults give a plain web view sheet with its title shown, not marked as opened from the
     * main VAS view.
     */
    private fun openBottomSheetWebView(
        title: String? = null,
        url: String,
        useVasWebView: Boolean = false,
        hideTitle: Boolean = false,
        openedFromMainVas: Boolean = false
    ) {
        navigationRequests.raise(
            BottomSheetWebViewNavigationRequest(
                title = title,
                url = url,
                useVasWebView = useVasWebView,
                hideTitle = hideTitle,
                openedFromMainVas = openedFromMainVas
            )
        )
    }

    /**
     * Closes any open sheet, the chooser included, before anything else; without mCommerce data
     * nothing more happens. The card switch is posted as an event and mirrored in currentCardId.
     */
    internal fun startMCommerce(payableAccount: BCUiPayableAccount) {
        navigationRequests.raise(DismissBottomSheets)

        settingsRepository.mCommerceData?.let { data ->
            notificationRepository.post(BCUiCardViewEventOnCardChanged(payableAccount.cardId))
            currentCardId.accept(payableAccount.cardId)

            when (data.requestType) {
                MCommerceData.RequestType.BARCODE_REQUEST -> {
                    // The price is parsed as a whole number: null or a value such as 12.50 gives
                    // 0, while 1250 gives 1250.
                    val amount = try {
                        data.price?.toInt() ?: 0
                    } catch (e: NumberFormatException) {
                        0
                    }

                    // A missing currency code falls back to EUR, and a missing merchant to an
                    // empty string.
                    val currency = data.currencyCode ?: "EUR"
                    val merchant = data.merchant ?: ""

                    cardRepository.onMCommerceBarcodeRequest(
                        PaymentModel(amount, Currency(currency), merchant)
                    )
                }

                MCommerceData.RequestType.PAYMENT_REQUEST -> {
                    // A payment request with no code does nothing beyond switching the card.
                    data.code?.let { code ->
                        processCode(code, null)
                    }
                }
            }
        }
    }

    /**
     * Shared by success, error and cancel: clears the stored url scheme and stops the timeout
     * timer.
     */
    private fun clearMCommerceState() {
        settingsRepository.clearUrlScheme()
        mCommerceTimeout?.dispose()
    }

    /**
     * Used both for account deletion and for cancelled onboarding. Cancel only closes the dialog;
     * the confirm button removes the card.
     */
    private fun openDeleteCardDialog(
        cardId: String,
        title: String,
        message: String,
        buttonText: String
    ) {
        val dialogModel = BCUiDialogModel(
            iconRes = R.drawable.bcui_ic_error,
            iconTintColorRes = R.color.privatra_blue,
            title = title,
            message = message,
            actions = listOf(
                context.getCancelButton(),
                BCUiDialogModel.ActionModel(
                    title = buttonText,
                    type = BCUiDialogModel.ActionModel.Type.ERROR
                ).apply {
                    action = {
                        removeCard(cardId)
                    }
                }
            )
        )

        messageRequests.raise(DialogRequest(dialogModel))
    }

    private fun removeCard(cardId: String) {
        // Removal runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch { RemoveCardCoroutine(this@BCUiPaymentViewModel, cardId).execute() }
    }

    /**
     * The sheet tag must equal the one checked in subscribeBottomSheetEvents, which posts a
     * cancellation when this sheet closes with no pick.
     */
    private fun showAccountChooser(payableAccounts: List<BCUiPayableAccount>) {
        val chooserFragment = GenericChooserFragment.createInstance(
            title = context.getString(R.string.bcui_blueBuy_accountchooserview_headline),
            items = payableAccounts.map { it.toGenericChooserModel() }
        )
        // event.index is read against the payableAccounts list captured by this call, so it must
        // follow the order of the models handed to the chooser; the subscription of an earlier
        // chooser goes.
        accountChooserSubscription?.let { disposables.remove(it) }
        // CompositeDisposable.remove also disposed the earlier subscription; the new one is stored
        // for the next call.
        disposables.add(
            notificationRepository.genericChooserViewEvent.subscribeIO { event ->
                @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
                when (event) {
                    is GenericChooserViewEventOnSelected -> {
                        // Marked before startMCommerce closes the sheet.
                        accountSelected = true
                        startMCommerce(payableAccounts[event.index])
                    }
                }
            }.also { accountChooserSubscription = it }
        )
        navigationRequests.raise(
            BottomSheetNavigationRequest(
                BottomSheetModel(
                    title = context.getString(R.string.bcui_blueBuy_accountchooserview_title),
                    tag = "TAG_MCOMMERCE_CARD_CHOOSER"
                ).apply {
                    content = chooserFragment
                }
            )
        )
    }


    /**
     * Shows progress, processes the code through the card repository and reacts to the result. A
     * no-network failure shows a dialog that resets the overlays, and any other exception shows
     * the invalid QR code dialog. Progress is hidden and bottom sheets are closed in every case,
     * success or failure.
     */
    internal suspend fun runQrCodeProcessing(barcode: String, secondaryKey: String, tertiaryKey: String?) {
        try {
            progressService?.getProgressVisible()?.accept(true)
            val result = cardRepository.processQrCode(barcode, secondaryKey, tertiaryKey)
            handleQrCodeResult(result)
        } catch (exception: Exception) {
            when (exception) {
                is BCTokenNoNetworkException -> {
                    messageRequests.raise(DialogRequest(exception.map().toDialogModel(context) {
                        dismissOverlayViews()
                    }))
                }
                else -> showQrCodeInvalidDialog()
            }
        } finally {
            progressService?.getProgressVisible()?.accept(false)
            navigationRequests.raise(DismissBottomSheets)
        }
    }

    //region Delegates
    internal inner class CardViewEventConsumer : Consumer<BCUiCardViewEvent> {
        /**
         * Exposes the outer view model to holders of this consumer; ShowCardMenuSettings is given
         * the consumer.
         */
        fun getViewModel(): BCUiPaymentViewModel = this@BCUiPaymentViewModel

        @Throws(Exception::class)
        override fun accept(viewEvent: BCUiCardViewEvent) {
            // Deep link clicks, warning clicks, burned tokens and any card event not listed are
            // ignored here; burned tokens are handled by the separate subscription in init.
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
                BCUiCardViewEventOnReloadBarcode -> {
                    // A barcode reload asks for the PIN view with changePin and useBiometrics both
                    // false.
                    notificationRepository.post(BCUiPaymentViewEventOnOpenPinView())
                }
                BCUiCardViewEventOnScanClicked -> {
                    openScanner()
                }
                BCUiCardViewEventOnSettingsClicked -> {
                    viewModelScope.launch {
                        // Runs in viewModelScope and is given the launched coroutine scope and
                        // this consumer.
                        ShowCardMenuSettings(this, this@CardViewEventConsumer).showCardMenuSettings()
                    }
                }
                is BCUiCardViewEventOnWarningClicked -> {}
                is BCUiCardViewEventOnDeleteAccount -> {
                    openDeleteCardDialog(
                        cardId = viewEvent.cardId,
                        title = context.getCustomString(R.string.bcui_account_delete_title),
                        message = context.getCustomString(R.string.bcui_account_delete_message),
                        buttonText = context.getCustomString(R.string.bcui_account_delete_button_confirm)
                    )
                }
                is BCUiCardViewEventOnCancelOnboarding -> {
                    openDeleteCardDialog(
                        cardId = viewEvent.cardId,
                        title = context.getString(R.string.bcui_onboarding_cancel_title),
                        message = context.getString(R.string.bcui_onboarding_cancel_message),
                        buttonText = context.getString(R.string.bcui_onboarding_cancel_button_confirm)
                    )
                }
                is BCUiCardViewEventOnCardChanged -> {
                    // Keeps currentCardId in step with the card view.
                    currentCardId.accept(viewEvent.cardId)
                }
                is BCUICardViewEventOnOverlayMiniAppResult -> {
                    // Mini app results open in an overlay sheet at DEFAULT_HEIGHT, with no title
                    // and no options.
                    openWebViewSheet(url = viewEvent.resultUrl, title = null, heightInPercent = DEFAULT_HEIGHT, options = null)
                }
                else -> {}
            }
        }
    }
    //endregion

    private object CardHeaderMapper : Function<Nullable<CardHeaderModel>, CardHeaderViewModel> {
        /**
         * Each header emission, whatever value it wraps, yields a new view model.
         */
        override fun apply(nullable: Nullable<CardHeaderModel>) = CardHeaderViewModel(nullable.value)
    }

    /**
     * Lets only navigation events meant for the payment view through.
     */
    private object NavigationEventPredicate : Predicate<NavigationEvent> {
        override fun test(event: NavigationEvent): Boolean = event is NavigationEventForPaymentView
    }

    /**
     * Selects burned-token card events for the overlay reset set up in init.
     */
    private object TokenBurnedPredicate : Predicate<BCUiCardViewEvent> {
        override fun test(event: BCUiCardViewEvent) = event is BCUICardViewEventOnTokenBurned
    }

    private object NoOpErrorConsumer : Function1<BCUiError, Unit> {
        override fun invoke(error: BCUiError) {}
    }

    companion object {
        /**
         * Close action of the no-payable-cards dialog: finishes the mCommerce request with
         * ERROR_NO_ACTIVE_CARD.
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
         * Cancel action of the no-cards dialog, finishing the request the same way.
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
