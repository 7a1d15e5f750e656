/*
 * Keeps one CardModel per card id in a BehaviorRelay map, and derives from it the observables the
 * UI reads: card ids, payable accounts, the card header and the wallet lock state. A reload
 * request is debounced, then refreshCards fetches cards from BCTokenManager, merges them into the
 * map in updateCards and requests barcodes in syncBarcodes. Payment callbacks from the token
 * manager and Bluebuy events go through updatePayment, which selects the card, locks the wallet
 * and merges the new PaymentState. The map is mutated in place and only reaches subscribers when
 * emitCardModels re-accepts it. A 10-second poll refreshes barcode expiry and locks the wallet
 * when a barcode has expired.
 */
package at.privatra.sdk.ui.business.card

import android.content.Context
import android.os.CountDownTimer
import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuSection
import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.token.BCLog
import at.privatra.sdk.token.BCMerchantTokenMessage
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiGenericError
import at.privatra.sdk.ui.business.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.BarcodeStateError
import at.privatra.sdk.ui.business.models.BarcodeStateExpired
import at.privatra.sdk.ui.business.models.BarcodeStateLoaded
import at.privatra.sdk.ui.business.models.BarcodeStateLoading
import at.privatra.sdk.ui.business.models.BarcodeStateNotLoaded
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.models.CardHeaderModel.IconState.DISABLED
import at.privatra.sdk.ui.business.models.CardHeaderModel.IconState.ENABLED
import at.privatra.sdk.ui.business.models.CardHeaderModel.IconState.HIDDEN
import at.privatra.sdk.ui.business.models.CardModel
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.PaymentMessageModel
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.PaymentState
import at.privatra.sdk.ui.business.models.PaymentStateCancelled
import at.privatra.sdk.ui.business.models.PaymentStateConfirm
import at.privatra.sdk.ui.business.models.PaymentStateError
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenCancelled
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenConfirm
import at.privatra.sdk.ui.business.models.PaymentStateMessage
import at.privatra.sdk.ui.business.models.PaymentStateSuccess
import at.privatra.sdk.ui.business.models.PaymentStateTokenBurned
import at.privatra.sdk.ui.business.models.WalletState
import at.privatra.sdk.ui.business.models.WalletStateLocked
import at.privatra.sdk.ui.business.models.WalletStateUnlocked
import at.privatra.sdk.ui.business.models.toPayableAccount
import at.privatra.sdk.ui.business.models.toPaymentModel
import at.privatra.sdk.ui.business.models.withError
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnConfirmPayment
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnLastCardDeleted
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnOnboardingCompleted
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnPaymentFailed
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnPaymentSuccessful
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnRequestPayment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnSuccess
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceCancelled
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceSuccess
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnOverlayMiniAppResult
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnTokenBurned
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnVASMiniAppResult
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnBarcodeSyncCompleted
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnlineBarcodeSyncCompleted
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinCreated
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerifiedWithBiometrics
import at.privatra.sdk.ui.presentation.extensions.formatAmount
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.ui.utils.coroutines.awaitCallback
import at.privatra.sdk.ui.utils.rx.Nullable
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every subscription is wired in the init block, so the instance reacts to token-manager callbacks
 * and notification events as soon as it is constructed.
 */
internal class CardRepositoryImpl(
    private val context: Context,
    internal val tokenManager: BCTokenManager,
    internal val notificationRepository: NotificationRepository,
    private val settingsRepository: SettingsRepository,
    private val notificationService: NotificationService,
    private val providerRepository: ProviderRepository
) : CardRepository {

    /**
     * True while refreshCards runs. getCardModel only passes it on as a loading flag when the
     * default card is not shown.
     */
    private val loadingRelay = BehaviorRelay.createDefault(false)
    /**
     * Keyed by card id, with "DEFAULT_CARD" as the key of the entry whose card is null.
     * updateBarcode and updatePayment put into this same map instance, and subscribers see those
     * writes only after emitCardModels.
     */
    internal val cardModelsRelay = BehaviorRelay.createDefault<MutableMap<String, CardModel>>(mutableMapOf())
    /**
     * updateCards builds the map with toMap/toMutableMap, which keep insertion order, so this list
     * follows the order of the fetched cards with the default entry last. Positions in this list
     * are the indexes that selectCard stores.
     */
    override val cardIds: Observable<List<String>> = cardModelsRelay.map { it.keys.toList() }
    private val currentCardIdRelay = BehaviorRelay.create<String>()
    /**
     * Starts at the token manager's stored index. selectCard pushes indexOf of the new id, which
     * is -1 when the id is not a key.
     */
    override val currentCardIndexRelay = BehaviorRelay.createDefault(tokenManager.lastCardIndex)
    /**
     * Only models whose canPay is true count, and the default entry drops out through mapNotNull
     * on its null card. Empty lists are filtered out, so subscribers keep the last non-empty list
     * when every account goes away.
     */
    override val payableAccounts: Observable<List<BCUiPayableAccount>> = cardModelsRelay
        .map { cards -> cards.values.filter { it.canPay() }.mapNotNull { it.card }.map { it.toPayableAccount() } }
        .filter { it.isNotEmpty() }
    /**
     * Starts unlocked. updatePayment and the expiry poll lock it, and resetCardModels unlocks it
     * again.
     */
    private val walletStateRelay = BehaviorRelay.createDefault<WalletState>(WalletStateUnlocked)
    override val walletState: Observable<WalletState> = walletStateRelay
    /**
     * RxJava 2 relays cannot carry null, so "no header" is sent as Nullable(null).
     */
    private val cardHeaderRelay = BehaviorRelay.createDefault<Nullable<CardHeaderModel>>(Nullable(null))
    override val currentCardHeader: Observable<Nullable<CardHeaderModel>> = cardHeaderRelay
    /**
     * Triggers a refresh without touching firstLoad. reloadRelay below also triggers a refresh and
     * additionally sets firstLoad back to true.
     */
    private val forceReloadRelay = PublishRelay.create<Unit>()
    private val reloadRelay = PublishRelay.create<Unit>()
    /**
     * While this is true, the next successful refreshCards clears the flag but leaves loadingRelay
     * at true. Only later successful refreshes, or any failed one, set loading back to false.
     */
    private val firstLoad = AtomicBoolean(true)

    /**
     * Moves from NOT_STARTED to OFFLINE_CARD at the end of the first syncBarcodes, and to
     * ONLINE_CARDS after refreshCards succeeds. resetCardModels sets it back to NOT_STARTED, so
     * the OFFLINE_CARD step and its event repeat after a PIN verification.
     */
    internal var cardsSyncStatus = MutableStateFlow(CardsSyncStatus.NOT_STARTED)
    /**
     * Card whose merchant-token approval or cancellation the timer is waiting on. onFinish acts
     * only while this is non-null and clears it afterwards.
     */
    private var pendingCardId: String? = null
    /**
     * Runs for 20 s with ticks ignored. If it finishes while pendingCardId is set, that card is
     * put into an error state built from the two timeout strings, and a payment-failed tracking
     * event is posted.
     */
    internal val merchantTokenPaymentTimer = object : CountDownTimer(20000L /* 20sec */, 1000) {
        override fun onTick(millisUntilFinished: Long) { /* ignore */ }
        override fun onFinish() {
            pendingCardId?.let {
                // The amount is Int.MIN_VALUE, the same value the other amount-less models in this
                // class use.
                updatePayment(it, PaymentStateError(
                    createPaymentModel(
                        Int.MIN_VALUE,
                        null,
                        null,
                        context.getString(R.string.bcui_merchantTokenRequest_timeout_header),
                        context.getString(R.string.bcui_merchantTokenRequest_timeout_footer)
                    ), true))
                pendingCardId = null
                sendNotificationOnPaymentFailed()
            }
        }
    }

    /**
     * A null currency code falls back to "EUR", so createPaymentModel(500, null, "€", "Shop")
     * yields Currency("EUR", "€"). The optional action is wrapped, together with this repository,
     * in PaymentConfirmedNotifier and becomes confirmedAction.
     */
    private fun createPaymentModel(
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String,
        headerMessage: String? = null,
        action: (() -> Unit)? = null
    ) = PaymentModel(
        amount = amount,
        currency = Currency(currencyCode ?: "EUR", currencySymbol),
        merchant = merchant,
        headerMessage = headerMessage,
        confirmedAction = PaymentConfirmedNotifier(this, action)
    )

    /**
     * None of these steps loads cards. The first load only happens once reloadCards is called or a
     * PIN event pushes reloadRelay.
     */
    init {
        setupPaymentCallback()
        setupCardHeader()
        subscribeToReloads()
        startExpiryPolling()
        subscribeToViewEvents()
        subscribeToBluebuyEvents()
        createNotificationChannel()
    }

    /**
     * Acts only when the card is waiting in PaymentStateMerchantTokenConfirm with a non-null
     * identifier; otherwise the confirmation does nothing. It locks the wallet as non-cancellable
     * and arms the 20 s timer for this card before the approval coroutine starts.
     */
    private fun approveMerchantTokenPayment(cardId: String) {
        val paymentState = cardModelsRelay.value?.get(cardId)?.paymentState
        if (paymentState is PaymentStateMerchantTokenConfirm) {
            val requestIdentifier: Long? = paymentState.identifier
            if (requestIdentifier != null) {
                walletStateRelay.accept(WalletStateLocked(cardId, false))
                pendingCardId = cardId
                merchantTokenPaymentTimer.start()
                GlobalScope.launch {
                    MerchantTokenApprovalCoroutine(requestIdentifier, this@CardRepositoryImpl, cardId).run()
                }
            }
        }
    }

    /**
     * Takes one of two routes. If the m-commerce data asks for a barcode request, it approves
     * through the token manager directly with the stored token and the loaded barcode, and the
     * request identifier is not used. Otherwise it needs both the PaymentStateConfirm identifier
     * and a loaded barcode, and it runs ApprovePaymentCoroutine. If any of these values is
     * missing, nothing happens.
     */
    private fun approvePayment(cardId: String) {
        val model = cardModelsRelay.value?.get(cardId)

        val requestIdentifier: Long? = (model?.paymentState as? PaymentStateConfirm)?.identifier
        val barcodeData = (model?.barcodeState as? BarcodeStateLoaded)?.barcode?.onlineLongCode

        val mCommerceData = settingsRepository.mCommerceData
        if (mCommerceData?.requestType == MCommerceData.RequestType.BARCODE_REQUEST) {
            mCommerceData.token?.let { token ->
                if (barcodeData != null) {
                    tokenManager.approvePayment(barcodeData, token, ApproveMCommerceBarcodeCallback(this))
                }
            }
        } else {
            if (requestIdentifier != null && barcodeData != null) {
                GlobalScope.launch {
                    ApprovePaymentCoroutine(requestIdentifier, barcodeData, mCommerceData, this@CardRepositoryImpl).run()
                }
            }
        }
    }

    /**
     * Returns false unless the camera-button setting is explicitly true, so a null config also
     * gives false. With no current card, the lookup key "" finds no model and the result is false.
     */
    override fun canPay(): Boolean {
        if (tokenManager.uiSdkConfig?.isCardHeaderCameraButton == true) {
            return cardModelsRelay.value
                ?.get(currentCardId ?: "")
                ?.canPay()
                ?: false
        }

        return false
    }

    /**
     * Does nothing when the card has no model or no payment state, or when its state is neither
     * kind of confirmation.
     */
    override fun cancelPayment(cardId: String) {
        val model = cardModelsRelay.value?.get(cardId) ?: return
        val paymentState = model.paymentState ?: return

        // If the overlay model is a PaymentModel, the card first moves to the cancelled state.
        // updatePayment also selects cardId, so the reads of currentCardId that follow start from
        // this card.
        if (paymentState is PaymentStateConfirm) {
            (paymentState.paymentOverlayModel as? PaymentModel)?.let {
                updatePayment(cardId, PaymentStateCancelled(it))
            }
            // Long.MIN_VALUE marks a confirmation raised by a Bluebuy request (see
            // subscribeToBluebuyEvents). Such a cancel only runs the stored cancelledAction and
            // skips the backend call and the m-commerce and mini-app notifications. It throws if
            // no card is selected.
            if (paymentState.identifier == Long.MIN_VALUE) {
                val selectedCardId = currentCardId ?: throw Exception("No card selected!")
                getPaymentModel(selectedCardId)?.cancelledAction?.invoke()
                return
            }

            val onlineLongCode = (model.barcodeState as? BarcodeStateLoaded)?.barcode?.onlineLongCode

            // The backend cancel is launched only when a barcode is loaded. The m-commerce and
            // mini-app notifications below are sent either way.
            if (onlineLongCode != null) {
                GlobalScope.launch {
                    CancelPaymentCoroutine(onlineLongCode, this@CardRepositoryImpl, paymentState).run()
                    // Runs even when the cancel fails. It reads the card selected at that time,
                    // which may differ from cardId.
                    getPaymentModel(currentCardId ?: "")?.cancelledAction?.invoke()
                }
            }

            if (settingsRepository.mCommerceData != null) {
                notificationRepository.post(BCUICardViewEventOnMCommerceCancelled)
            }
            // showMiniAppResult also clears miniAppData, so the cancel result is posted at most
            // once.
            settingsRepository.miniAppData?.let { data ->
                showMiniAppResult(data.xCancel)
            }
        } else if (paymentState is PaymentStateMerchantTokenConfirm) {
            (paymentState.paymentOverlayModel as? PaymentModel)?.let {
                updatePayment(cardId, PaymentStateMerchantTokenCancelled(it))
            }
            // The timer is armed just as it is for an approval, so if no answer arrives the card
            // ends in the timeout error after 20 s.
            pendingCardId = cardId
            merchantTokenPaymentTimer.start()
            GlobalScope.launch {
                CancelMerchantTokenCoroutine(this@CardRepositoryImpl, paymentState).run()
                getPaymentModel(currentCardId ?: "")?.cancelledAction?.invoke()
            }
        }
    }

    /**
     * If the provider supplies custom items and the menu has no wallet section, a section with id
     * "-" and an empty LinkedList is created so the items have somewhere to go. Existing
     * wallet-section lists are appended to in place, so calling this twice with the same menu adds
     * the custom items twice.
     */
    override fun createSettings(menu: BCCardMenu?): BCCardMenu {
        var cardMenu = menu ?: BCCardMenu(null, null)
        val customSettingsMenuitems = providerRepository.settingsProvider?.customSettings

        if (customSettingsMenuitems != null && cardMenu.walletSection == null) {
            cardMenu = BCCardMenu(
                BCCardMenuSection(uniqueId = "-", items = LinkedList()),
                cardMenu.cardSection
            )
        }

        if (customSettingsMenuitems != null) {
            cardMenu.walletSection?.items?.addAll(customSettingsMenuitems)
        }

        return cardMenu
    }

    /**
     * Always MERCHANT_SCAN for this repository.
     */
    override val appType: BCUiSdkConfig.AppType
        get() = BCUiSdkConfig.AppType.MERCHANT_SCAN

    /**
     * The default entry is sent to the token manager as a null card id, as is a missing selection.
     * Any failure yields an empty menu, BCCardMenu(null, null), instead of an exception.
     */
    override suspend fun getCardMenu(): BCCardMenu = try {
        awaitCallback { callback ->
            tokenManager.requestCardMenuItemsForCard(
                when (val cardId = currentCardId) {
                    "DEFAULT_CARD" -> null
                    else -> cardId
                },
                callback
            )
        }
    } catch (ex: Exception) {
        BCCardMenu(null, null)
    }

    /**
     * Matches on the model's own card id, with "DEFAULT_CARD" for the null card, which is the same
     * key updateCards uses. The exception thrown inside map ends the stream with onError once the
     * card leaves the map. distinctUntilChanged drops the repeats caused by emitCardModels
     * re-sending an unchanged map.
     */
    override fun getCardModel(cardId: String): Observable<CardCellModel> {
        return cardModelsRelay
            .map { cards ->
                cards.values.find { (it.card?.id ?: "DEFAULT_CARD") == cardId }
                    ?.getCardCellModel(context, cards.size, !isDefaultCardAvailable && loadingRelay.value ?: false)
                    ?: throw Exception("Card model for card with id $cardId not found!")
            }
            .distinctUntilChanged()
    }

    /**
     * Null unless the current card's barcode state is BarcodeStateLoaded.
     */
    override val currentBarcode: String?
        get() = cardModelsRelay.value
            ?.get(currentCardId)
            ?.barcodeState
            .let { it as? BarcodeStateLoaded }
            ?.barcode?.onlineLongCode

    override val currentCardId: String?
        get() = currentCardIdRelay.value

    /**
     * Read at call time by the tracking events, so it names whichever card is selected when the
     * event is posted.
     */
    override val currentContractId: String?
        get() = cardModelsRelay.value
            ?.get(currentCardId)
            ?.card
            ?.contractId

    /**
     * Null whenever canPay is false, which includes every case where the camera-button setting is
     * not explicitly true.
     */
    override val currentPayableAccount: BCUiPayableAccount?
        get() = if (canPay()) {
            cardModelsRelay.value?.get(currentCardId ?: "")?.card?.toPayableAccount()
        } else {
            null
        }

    /**
     * A card still onboarding continues its own flow. Otherwise the provider's URL parameter, or
     * "" when there is none, is appended to the new-card URL as it is, with no separator added.
     * Any exception yields null.
     */
    override suspend fun getOnboardingUrl(): String? = try {
        val card = cardModelsRelay.value?.get(currentCardId)?.card
        if (card != null && card.state == BCCardState.ONBOARDING) {
            card.getContinueOnboardingUrl()
        } else {
            val responseUrl = providerRepository.customOnboardingProvider?.customOnboardingUrlParam ?: ""
            awaitCallback(tokenManager::getNewCardUrl) + responseUrl
        }
    } catch (ex: Exception) {
        null
    }

    /**
     * Snapshot form of payableAccounts. Unlike that stream, it returns an empty list instead of
     * suppressing it.
     */
    override fun getPayableAccountsList(): List<BCUiPayableAccount> {
        return cardModelsRelay.value
            ?.values
            ?.filter { it.canPay() }
            ?.mapNotNull { it.card }
            ?.map { it.toPayableAccount() } ?: listOf()
    }

    /**
     * Returns "" when the token manager call fails.
     */
    override suspend fun getVasWebViewUrl(): String = try {
        awaitCallback(tokenManager::getBottomSheetWebViewUrl)
    } catch (ex: Exception) {
        ""
    }

    /**
     * updateCards reads the same flag to decide whether the default entry is appended.
     */
    override val isDefaultCardAvailable: Boolean
        get() = tokenManager.isShowDefaultCard

    /**
     * Puts the selected card into PaymentStateConfirm with identifier Long.MAX_VALUE. On
     * confirmation, approvePayment takes the barcode-request route when the m-commerce data asks
     * for it, and that route does not read the identifier. Throws if no card is selected.
     */
    override fun onMCommerceBarcodeRequest(paymentModel: PaymentModel) {
        val cardId = currentCardId ?: throw Exception("No card selected!")
        updatePayment(cardId, PaymentStateConfirm(
            createPaymentModel(
                amount = paymentModel.amount,
                currencyCode = paymentModel.currency.currencyCode,
                currencySymbol = paymentModel.currency.currencySymbol,
                merchant = paymentModel.merchant,
                headerMessage = null
            ) {
                approvePayment(cardId)
                sendNotificationOnPaymentConfirmed()
            }, Long.MAX_VALUE))
    }

    /**
     * Requires a loaded barcode for the given card. If there is none, or the post hands back null,
     * the null result becomes the INVALID DATA exception.
     */
    override suspend fun processQrCode(cardId: String?, qrCode: String?, miniAppId: String?): BCTokenQRCodeResponse {
        val barcodeData = cardModelsRelay.value?.get(cardId)?.barcodeState
            .let { it as? BarcodeStateLoaded }
            ?.barcode?.onlineLongCode

        return awaitCallback<BCTokenQRCodeResponse?> { callback ->
            if (barcodeData != null) {
                QrCodePostLambda(barcodeData, this, qrCode, miniAppId)(callback)
            } else {
                callback.onResult(null)
            }
        } ?: throw Exception("INVALID DATA: No card found with given cardId or no valid barcode found or the barcode is expired.")
    }

    /**
     * Several calls within 250 ms of each other, including PIN-triggered reloads, collapse into
     * one refresh because of the debounce in subscribeToReloads.
     */
    override fun reloadCards() {
        forceReloadRelay.accept(Unit)
    }

    /**
     * Does nothing for an id that is not in the map. The default entry is removed by the reference
     * "DEFAULT_CARD". The Boolean result is ignored, and no reload is triggered here.
     */
    override suspend fun removeCard(cardId: String?) {
        cardModelsRelay.value
            ?.get(cardId)
            ?.let { awaitCallback<Boolean> { callback -> tokenManager.removeCard(it.card?.reference ?: "DEFAULT_CARD", callback) } }
    }

    /**
     * cardIds is backed by a BehaviorRelay with a default value, so blockingFirst returns at once.
     * The stored index is applied only when it is in range: with 3 ids, a stored index of 3
     * changes nothing.
     */
    override fun resetCurrentCardIndex() {
        val cardIds = cardIds.blockingFirst()
        if (cardIds.isNotEmpty()) {
            val currentCardIndex = tokenManager.lastCardIndex
            if (currentCardIndex in 0 until cardIds.size) {
                selectCard(cardIds[currentCardIndex])
            }
        }
    }

    override suspend fun shouldAutoStartOnboarding(): Boolean {
        // Waits until the cards are loaded (OFFLINE_CARD or ONLINE_CARDS); a StateFlow hands its
        // current value to first(), so loaded cards answer at once. True means no model holds a
        // real card; the default entry has a null card.
        return OnboardingFilterFlow(cardsSyncStatus)
            .map {
                (cardModelsRelay.value?.count { model -> model.value.card != null } ?: 0) == 0
            }.first()
    }

    /**
     * The id relay is updated before the index is computed, and the index comes from the current
     * key order. Only real cards have their index written back to the token manager.
     */
    private fun selectCard(cardId: String) {
        currentCardIdRelay.accept(cardId)
        val index = cardIds.blockingFirst().indexOf(cardId)
        currentCardIndexRelay.accept(index)

        if (cardId != "DEFAULT_CARD") {
            tokenManager.setCardIndex(index)
        }
    }

    /**
     * The extra subscriber on reloadRelay sets firstLoad before the debounced refresh runs, as
     * long as the 250 ms quiet period passes first. Each refresh runs in its own GlobalScope
     * coroutine.
     */
    private fun subscribeToReloads() {
        reloadRelay.subscribeIO { firstLoad.set(true) }

        Observable.merge(
            forceReloadRelay,
            reloadRelay
        )
            .debounce(250, TimeUnit.MILLISECONDS)
            .subscribeIO { GlobalScope.launch { refreshCards() } }
    }

    private fun createNotificationChannel() {
        notificationService.createNotificationChannel(context)
    }

    /**
     * After a PIN verification the models are reset at once, while the reload waits out the
     * debounce, so the refresh merges into models that have already been reset. Creating a PIN
     * only reloads.
     */
    private fun subscribeToViewEvents() {
        notificationRepository.pinViewEvent.subscribeIO { event ->
            if (event is BCUiPinViewEventOnPinVerified ||
                event is BCUiPinViewEventOnPinVerifiedWithBiometrics) {
                reloadRelay.accept(Unit)
                resetCardModels()
            } else if (event is BCUiPinViewEventOnPinCreated) {
                reloadRelay.accept(Unit)
            }
        }

        notificationRepository.cardViewEvent.subscribeIO { event ->
            if (event is BCUiCardViewEventOnCardChanged) {
                selectCard(event.cardId)
            } else if (event is BCUiCardViewEventOnWarningClicked) {
                // toggleOverlay changes the model in place, so the map is re-emitted for the
                // header and cells to pick it up.
                currentCardId?.let { cardId ->
                    cardModelsRelay.value?.get(cardId)?.toggleOverlay(event.forceHide)
                    emitCardModels()
                }
            }
        }
    }

    /**
     * Does not emit. The reset models reach subscribers with the next refresh or the next expiry
     * poll.
     */
    private fun resetCardModels() {
        cardsSyncStatus.value = CardsSyncStatus.NOT_STARTED

        walletStateRelay.accept(WalletStateUnlocked)

        cardModelsRelay.value?.values?.forEach { model ->
            model.reset()
        }
    }

    /**
     * Each callback turns a token-manager event into a PaymentState through updatePayment. That
     * call also selects the card, so the tracking events that follow report this card's contract
     * id.
     */
    private fun setupPaymentCallback() {
        tokenManager.setPaymentCallback(object : BCTokenManager.BCTokenPaymentCallback {
            override fun onRequestPaymentConfirmation(
                card_id: String,
                identifier: Long,
                tokenRequired: Boolean,
                amount: Int,
                currencyCode: String?,
                currencySymbol: String?,
                merchant: String,
                acceptTips: Boolean,
                tips: IntArray?,
                transactionType: BCTransactionType?
            ) {
                // The confirm action both approves and posts the confirmation tracking event. It
                // runs only when the user confirms the overlay.
                updatePayment(card_id, PaymentStateConfirm(
                    createPaymentModel(
                        amount = amount,
                        currencyCode = currencyCode,
                        currencySymbol = currencySymbol,
                        merchant = merchant,
                        headerMessage = null
                    ) {
                        approvePayment(card_id)
                        sendNotificationOnPaymentConfirmed()
                    }, identifier))
            }

            // Finds the card by comparing the burned token with each loaded barcode's
            // onlineLongCode. The default entry has no card id and can never match. isFinal is
            // only logged.
            override fun onTokenBurned(token: String, isFinal: Boolean) {
                BCLog.d("CardRepositoryImpl", "Token burned $token -> $isFinal")
                cardModelsRelay.value?.values?.toList()
                    ?.find { it.barcodeState.let { state -> state is BarcodeStateLoaded && state.barcode?.onlineLongCode == token } }
                    ?.card?.id?.let {
                        notificationRepository.post(BCUICardViewEventOnTokenBurned)

                        updatePayment(
                            it,
                            PaymentStateTokenBurned(
                                createPaymentModel(
                                    Int.MIN_VALUE,
                                    null,
                                    null,
                                    "",
                                    context.getString(R.string.bcui_paymentoverlay_tokenBurnedHeader)
                                )
                            )
                        )
                    }
            }

            override fun onPaymentDidSucceed(card_id: String, amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String) {
                val paymentModel = createPaymentModel(
                    amount = amount,
                    currencyCode = currencyCode,
                    currencySymbol = currencySymbol,
                    merchant = merchant,
                    headerMessage = null
                )

                // Order matters for m-commerce: updatePayment selects card_id first, so
                // currentBarcode below is this card's barcode.
                updatePayment(card_id, PaymentStateSuccess(paymentModel))
                sendNotificationOnPaymentSuccess(paymentModel)
                sendNotificationOnPaymentSuccessTracking()

                // The success event is skipped if the card has no loaded barcode at this point.
                if (settingsRepository.mCommerceData != null) {
                    currentBarcode?.let {
                        notificationRepository.post(BCUICardViewEventOnMCommerceSuccess(barcode = it))
                    }
                }

                settingsRepository.miniAppData?.let { data ->
                    showMiniAppResult(data.xSuccess)
                }
            }

            override fun onPaymentDidFail(card_id: String, amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String) {
                val paymentModel = createPaymentModel(
                    amount = amount,
                    currencyCode = currencyCode,
                    currencySymbol = currencySymbol,
                    merchant = merchant,
                    headerMessage = null
                )

                // The m-commerce error always carries the generic overlay error text, not details
                // of the failure.
                updatePayment(card_id, PaymentStateError(paymentModel))
                sendNotificationOnPaymentFailed()

                if (settingsRepository.mCommerceData != null) {
                    val exception = BCUiGenericError(context.getString(R.string.bcui_paymentoverlay_error))
                    notificationRepository.post(BCUICardViewEventOnMCommerceError(exception))
                }

                settingsRepository.miniAppData?.let { data ->
                    showMiniAppResult(data.xError)
                }
            }

            // Ignored when the message has no card id. USER_CONFIRMED becomes success and
            // USER_DECLINED becomes error, with the footer text placed in the merchant field.
            // Every other state becomes an informational message, flagged as revoked only for
            // REVOKED.
            override fun onMerchantTokenUpdate(merchantTokenMessage: BCMerchantTokenMessage) {
                merchantTokenMessage.cardId?.let { cardId ->
                    if (merchantTokenMessage.state == BCMerchantTokenState.USER_CONFIRMED) {
                        updatePayment(cardId, PaymentStateSuccess(createPaymentModel(
                            amount = Int.MIN_VALUE,
                            currencyCode = null,
                            currencySymbol = null,
                            merchant = merchantTokenMessage.footerMessage ?: "",
                            headerMessage = merchantTokenMessage.headerMessage ?: ""
                        ), true))
                        sendNotificationOnPaymentSuccessTracking()
                    } else if (merchantTokenMessage.state == BCMerchantTokenState.USER_DECLINED) {
                        updatePayment(cardId, PaymentStateError(createPaymentModel(
                            amount = Int.MIN_VALUE,
                            currencyCode = null,
                            currencySymbol = null,
                            merchant = merchantTokenMessage.footerMessage ?: "",
                            headerMessage = merchantTokenMessage.headerMessage ?: ""
                        ), true))
                        sendNotificationOnPaymentFailed()
                    } else {
                        updatePayment(cardId, PaymentStateMessage(PaymentMessageModel(
                            headerMessage = merchantTokenMessage.headerMessage ?: "",
                            footerMessage = merchantTokenMessage.footerMessage ?: "",
                            isRevoked = merchantTokenMessage.state == BCMerchantTokenState.REVOKED
                        )))
                    }
                }
            }

            // The message text is stored in the confirm state together with the identifier that
            // approveMerchantTokenPayment later requires.
            override fun onRequestMerchantTokenConfirmation(
                cardId: String,
                identifier: Long,
                message: String,
                amount: Int,
                currencyCode: String?,
                currencySymbol: String?,
                merchant: String
            ) {
                updatePayment(cardId, PaymentStateMerchantTokenConfirm(createPaymentModel(
                    amount = amount,
                    currencyCode = currencyCode,
                    currencySymbol = currencySymbol,
                    merchant = merchant,
                    headerMessage = null
                ) {
                    approveMerchantTokenPayment(cardId)
                    sendNotificationOnPaymentConfirmed()
                }, identifier, message))
            }

            override fun onReceiveNotification(
                card_id: String,
                identifier: Long,
                title: String?,
                message: String?,
                notificationType: BCNotificationType?
            ) {
                TODO("Backend notification -> Not yet implemented")
            }
        })
    }

    /**
     * A locked wallet turns ENABLED into DISABLED, and HIDDEN and DISABLED pass through unchanged.
     * An unlocked wallet leaves every state as it is, so ENABLED under WalletStateLocked gives
     * DISABLED.
     */
    private fun mapIconState(iconState: CardHeaderModel.IconState, walletState: WalletState) = when(walletState) {
        WalletStateUnlocked -> if (iconState == ENABLED) ENABLED else iconState
        is WalletStateLocked -> if (iconState == ENABLED) DISABLED else iconState
    }

    /**
     * currentCardIdRelay has no default value, so combineLatest emits no header until a card has
     * been selected. Each setting counts as on unless it is explicitly false, so a null config
     * shows the full header.
     */
    private fun setupCardHeader() {
        val cardHeader = Observable.combineLatest(
            currentCardIdRelay
                .distinctUntilChanged(),
            cardModelsRelay,
            BiFunction<String, Map<String, CardModel>, Nullable<CardHeaderModel?>> { cardId, models ->
                Nullable(
                    if (tokenManager.uiSdkConfig?.isCardHeader != false) {
                        models[cardId]?.let { model ->
                            CardHeaderModel(
                                cardName = if (tokenManager.uiSdkConfig?.isCardHeaderLogo != false)
                                    model.card?.let { card -> card.displayName }
                                else
                                    null, // do not show logo
                                showScanButton = if (tokenManager.uiSdkConfig?.isCardHeaderCameraButton != false) {
                                    // The card-state check comes first, so an onboarding or
                                    // suspended card hides the scan button even while a payment is
                                    // pending.
                                    if (model.card?.state == BCCardState.ONBOARDING ||
                                        model.card?.state == BCCardState.SUSPENDED
                                    ) {
                                        HIDDEN
                                    } else if ((model.paymentState != null ||
                                                model.barcodeState == BarcodeStateExpired ||
                                                model.barcodeState == BarcodeStateError)
                                    ) {
                                        DISABLED
                                    } else {
                                        ENABLED
                                    }
                                } else {
                                    HIDDEN
                                },
                                showWarningButton = when (model.card?.overlay?.type) {
                                    BCOverlayType.WARNING -> ENABLED
                                    else -> HIDDEN
                                },
                                showSettingsButton = if (tokenManager.isShowCardSettings) {
                                    if (model.paymentState != null ||
                                        model.barcodeState == BarcodeStateExpired ||
                                        model.barcodeState == BarcodeStateError
                                    ) {
                                        DISABLED
                                    } else {
                                        ENABLED
                                    }
                                } else {
                                    HIDDEN
                                }
                            )
                        }
                    } else {
                        // do not show header
                        null
                    }
                )
            }
        )

        // Locking the wallet downgrades enabled scan and settings buttons to disabled. An absent
        // header stays Nullable(null).
        val headerWithWalletState = Observable.combineLatest(
            walletState
                .distinctUntilChanged(),
            cardHeader,
            BiFunction<WalletState, Nullable<CardHeaderModel?>, Nullable<CardHeaderModel>> { walletState, header ->
                header.value?.let { headerValue ->
                    val scanButtonState = mapIconState(headerValue.showScanButton, walletState)
                    val settingsButtonState = mapIconState(headerValue.showSettingsButton, walletState)
                    Nullable(headerValue.copy(
                        showScanButton = scanButtonState,
                        showSettingsButton = settingsButtonState
                    ))
                } ?: Nullable(null)
            }
        )

        headerWithWalletState.subscribeMain { header -> cardHeaderRelay.accept(header) }
    }

    /**
     * Sets loading at the start. On success it posts onboarding and deletion tracking events,
     * chooses a card to select, merges the cards and marks ONLINE_CARDS. Any exception is logged,
     * clears loading, and, if no cards were known before, installs the default-only model set.
     */
    private suspend fun refreshCards() {
        loadingRelay.accept(true)
        var previousCards: List<BCCard> = listOf()
        var newCardId: String? = null

        try {
            val cards = awaitCallback<List<BCCard>> { callback ->
                GlobalScope.launch {
                    // previousCards is captured inside the launched block just before fetching. A
                    // locked token manager yields an empty list without calling getCards.
                    previousCards = cardModelsRelay.value?.values?.mapNotNull { it.card } ?: listOf()
                    if (tokenManager.isUnlocked) {
                        tokenManager.getCards(callback)
                    } else {
                        callback.onResult(emptyList())
                    }
                }
            }.reversed()

            // Notify onboarding completed
            cards.forEach { newCard ->
                cardModelsRelay.value
                    ?.values?.map { it.card }
                    ?.find { it?.id == newCard.id }
                    .let {
                        // Onboarding counts as completed only for a card that was already known as
                        // inactive and is now active. Cards seen for the first time post nothing.
                        if (it != null && !it.isActive && newCard.isActive) {
                            notificationRepository.post(BCUiTrackingEventOnOnboardingCompleted(newCard.contractId))
                        }
                    }
            }

            // Notify last card deleted
            if (cards.isEmpty() && previousCards.isNotEmpty()) {
                notificationRepository.post(BCUiTrackingEventOnLastCardDeleted)
            }

            // select new card
            val newCard = cards.find {
                // The first card whose id is not yet a key gets selected. On the first load every
                // card is new, so the first card of the reversed list is selected.
                cardModelsRelay.value?.containsKey(it.id) == false
            }

            if (newCard?.id != null) {
                newCardId = newCard.id
            } else if (cards.isNotEmpty()) {
                val selectedCardId = currentCardId
                if (selectedCardId != null && selectedCardId != "DEFAULT_CARD") {
                    val existingCard = cards.find { it.id == selectedCardId }

                    // Handle deleted card
                    if (existingCard == null) {
                        // A selected card that vanished is replaced by the one before its old
                        // position, clamped to 0. With ids [A, B, C, DEFAULT_CARD] and B removed,
                        // indexOf gives 1, and 1 - 1 = 0 selects cards[0].
                        newCardId = cards[max(cardIds.blockingFirst().indexOf(selectedCardId) - 1, 0)].id
                    }
                }
            } else {
                // With no cards, only the default entry is left to select.
                newCardId = "DEFAULT_CARD"
            }

            // getAndSet clears firstLoad either way. The false value is emitted only when
            // firstLoad was already false before this call.
            if (firstLoad.getAndSet(false).not()) {
                loadingRelay.accept(false)
            }

            updateCards(cards, newCardId)
            cardsSyncStatus.value = CardsSyncStatus.ONLINE_CARDS
            notificationRepository.post(BCUiCardViewEventOnOnlineBarcodeSyncCompleted)
        } catch (t: Exception) {
            Timber.e(t)

            loadingRelay.accept(false)

            if (previousCards.isEmpty()) {
                updateCards(listOf(), null)
            }
        }
    }

    /**
     * The default entry is appended last when it should be shown or when there are no cards.
     * Existing models are merged by id, which keeps their payment and barcode state; ids missing
     * from the new list drop out. The map is replaced before selectCard, so the index is computed
     * against the new key order.
     */
    internal suspend fun updateCards(cards: List<BCCard>, newSelectedCard: String?) {
        val newCards = if (tokenManager.isShowDefaultCard || cards.isEmpty()) {
            val cardsWithNull: MutableList<BCCard?> = cards.toMutableList()
            cardsWithNull.add(null)
            cardsWithNull
        } else {
            cards
        }

        cardModelsRelay.accept(
            newCards.map { card ->
                val cardId = card?.id ?: "DEFAULT_CARD"
                cardId to (cardModelsRelay.value?.get(cardId)?.mergeWithCard(card) ?: CardModel(card = card))
            }
            .toMap()
            .toMutableMap()
        )

        if (newSelectedCard != null) {
            selectCard(newSelectedCard)
        }

        syncBarcodes()
    }

    /**
     * Requests barcodes one card at a time, and only for active real cards whose barcode is not
     * loaded or is in error. A NotLoaded card is marked Loading first. Failed requests and failed
     * merges both end in updateBarcode(null). updateBarcode only replaces values of existing keys,
     * which is not a structural change, so the loop keeps iterating over the same map.
     */
    private suspend fun syncBarcodes() {
        cardModelsRelay.value?.values?.forEach { cardEntry ->
            val cardState = cardEntry.barcodeState
            val card = cardEntry.card

            if ((cardState == BarcodeStateNotLoaded || cardEntry.barcodeState == BarcodeStateError) && card != null && card.isActive) {
                if (cardEntry.barcodeState == BarcodeStateNotLoaded) cardEntry.barcodeState = BarcodeStateLoading
                val cardId = cardEntry.card!!.id!!

                try {
                    val barcode: BCBarcode? = awaitCallback { callback -> tokenManager.requestBarcodeForCard(cardEntry.card?.reference, callback) }

                    try {
                        updateBarcode(cardId, barcode)
                    } catch (ex: Exception) {
                        updateBarcode(cardId, null)
                    }
                } catch (t: Exception) {
                    updateBarcode(cardId, null)
                }
            }
        }

        // Only the first sync after NOT_STARTED posts the barcode-sync event. Later syncs leave
        // the status as it is.
        if (cardsSyncStatus.value == CardsSyncStatus.NOT_STARTED) {
            cardsSyncStatus.value = CardsSyncStatus.OFFLINE_CARD
            notificationRepository.post(BCUiCardViewEventOnBarcodeSyncCompleted)
        }

        emitCardModels()
    }

    /**
     * Ignores unknown ids and does not emit, so callers must call emitCardModels afterwards, as
     * syncBarcodes does.
     */
    internal fun updateBarcode(cardId: String, barcode: BCBarcode?) {
        cardModelsRelay.value?.get(cardId)
            ?.mergeWithBarcode(barcode)
            ?.let {
                cardModelsRelay.value?.put(cardId, it)
            }
    }

    /**
     * Selects the card before anything else, so later reads of the current card, contract id and
     * barcode refer to cardId. The wallet is locked for every payment state.
     */
    private fun updatePayment(cardId: String, paymentState: PaymentState) {
        selectCard(cardId)

        walletStateRelay.accept(WalletStateLocked(
            cardId = cardId,
            // Suspend wallet and ensure that PIN is always asked before payment
            cancellable = paymentState is PaymentStateConfirm || paymentState is PaymentStateMerchantTokenConfirm
        ))

        // mergeWithPayment receives a callback that re-emits the map, and its result replaces the
        // stored model.
        cardModelsRelay.value?.get(cardId)
            ?.mergeWithPayment(context, paymentState) { emitCardModels() }
            ?.let { newModel ->
                cardModelsRelay.value?.put(cardId, newModel)
            }

        emitCardModels()
    }

    /**
     * Re-accepts the same map instance so subscribers re-run. Each derived stream does its own
     * change detection.
     */
    private fun emitCardModels() {
        cardModelsRelay.value?.let { cardModelsRelay.accept(it) }
    }

    /**
     * Null when the card has no model, has no payment state, or when its overlay model is not a
     * PaymentModel.
     */
    private fun getPaymentModel(cardId: String): PaymentModel? {
        return (cardModelsRelay.value?.get(cardId)?.paymentState ?: return null).paymentOverlayModel as? PaymentModel
    }

    internal fun sendNotificationOnPaymentConfirmed() {
        notificationRepository.post(
            BCUiTrackingEventOnConfirmPayment(
                currentContractId
            )
        )
    }

    private fun sendNotificationOnPaymentFailed() {
        notificationRepository.post(
            BCUiTrackingEventOnPaymentFailed(
                currentContractId
            )
        )
    }

    private fun sendNotificationOnPaymentSuccessTracking() {
        notificationRepository.post(
            BCUiTrackingEventOnPaymentSuccessful(
                currentContractId
            )
        )
    }

    /**
     * Sent only when the config flag is set. An amount that formatAmount cannot format is shown as
     * an empty price.
     */
    private fun sendNotificationOnPaymentSuccess(paymentModel: PaymentModel) {
        if (settingsRepository.config.sendNotificationOnPaymentSuccess) {
            val formattedPrice = paymentModel.currency.formatAmount(paymentModel.amount) ?: ""
            notificationService.schedulePaymentSuccess(context, paymentModel.merchant, formattedPrice)
        }
    }

    /**
     * Each event acts on the selected card and throws if there is none. A payment request uses the
     * identifier Long.MIN_VALUE, which cancelPayment treats as local-only. Success reuses the
     * payment model already stored on the card and does nothing if there is none.
     */
    private fun subscribeToBluebuyEvents() {
        notificationRepository.bluebuyViewEvent.subscribeIO { event ->
            if (event is BCUiBluebuyViewEventOnRequestPayment) {
                val cardId = currentCardId ?: throw Exception("No card selected!")
                updatePayment(
                    cardId, PaymentStateConfirm(
                        event.paymentData.toPaymentModel(),
                        Long.MIN_VALUE
                    )
                )
            } else if (event == BCUiBluebuyViewEventOnSuccess) {
                val cardId = currentCardId ?: throw Exception("No card selected!")
                getPaymentModel(cardId)?.let {
                    updatePayment(cardId, PaymentStateSuccess(it))
                    sendNotificationOnPaymentSuccess(it)
                    sendNotificationOnPaymentSuccessTracking()
                }
            } else if (event is BCUiBluebuyViewEventOnError) {
                val cardId = currentCardId ?: throw Exception("No card selected!")
                updatePayment(
                    cardId,
                    PaymentStateError(PaymentModel.withError(event.error, event.paymentData))
                )
                sendNotificationOnPaymentFailed()
            }
        }
    }

    /**
     * Ticks right away and then every 10 s on the io scheduler. withLatestFrom always has a value
     * because cardModelsRelay has a default. Any expired barcode locks the wallet with
     * WalletStateLocked's default arguments, and the map is re-emitted on every tick.
     */
    private fun startExpiryPolling() {
        Observable.interval(0, 10000, TimeUnit.MILLISECONDS, Schedulers.io())
            .withLatestFrom(cardModelsRelay, BiFunction<Long, Map<String, CardModel>, Collection<CardModel>> { _, cards ->
                cards.values
            }).subscribeIO({ cards ->
                cards.forEach { card ->
                    card.updateExpiryState()
                    if (card.barcodeState == BarcodeStateExpired) {
                        walletStateRelay.accept(WalletStateLocked())
                    }
                }
                emitCardModels()
            })
    }

    /**
     * The repository whose cards a refresh reloads.
     */
    internal class CardRefreshContext(val repository: CardRepositoryImpl)

    /**
     * Ordered by progress. shouldAutoStartOnboarding waits for one of the two loaded states.
     */
    internal enum class CardsSyncStatus {
        NOT_STARTED,
        OFFLINE_CARD,
        ONLINE_CARDS
    }

    companion object {}

    /**
     * Shows the VAS web view unless the config explicitly turns it off. A null config counts as
     * on.
     */
    override val showVasWebView: Boolean
        get() = tokenManager.uiSdkConfig?.isVasView ?: true
    /**
     * Reads the token manager's stored index, which selectCard only writes for real cards, not the
     * value in currentCardIndexRelay.
     */
    override val currentCardIndex: Int
        get() = tokenManager.lastCardIndex

    /**
     * A null or false isOverlayWebView sends the VAS event, and a null URL is sent as "".
     * miniAppData is cleared afterwards, so the success, error and cancel paths report only the
     * first result.
     */
    private fun showMiniAppResult(resultUrl: String?) {
        notificationRepository.post(
            when (settingsRepository.miniAppData?.isOverlayWebView) {
                true -> {
                    BCUICardViewEventOnOverlayMiniAppResult(resultUrl.orEmpty())
                }
                else -> {
                    BCUICardViewEventOnVASMiniAppResult(resultUrl.orEmpty())
                }
            }
        )
        settingsRepository.miniAppData = null
    }
}
