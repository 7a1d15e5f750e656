/*
 * Drives the BlueBuy vending-machine purchase flow: it picks the payable account, scans for and
 * connects to a machine, then routes to product selection. Results leave only as requests raised
 * on the navigation channel and values on the progress stream, while user input arrives as events
 * from NotificationRepository. Every Rx subscription goes into one CompositeDisposable that
 * onCleared disposes, and suspending work runs in viewModelScope. initialize must be called first,
 * since it installs the connected-machine and product listeners and then starts account selection.
 */
package at.privatra.sdk.ui.features.bluebuy

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.BCUiBluebuyNotSupportedError
import at.privatra.sdk.ui.business.models.BCUiNoPayableAccountsError
import at.privatra.sdk.ui.business.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.business.models.map
import at.privatra.sdk.ui.business.models.toGenericChooserModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEventOnSelected
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewEventOnSelected
import at.privatra.sdk.ui.presentation.extensions.getBluebuyErrorNoMachines
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.ChooseProductNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.GenericChooserFragmentNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.GenericChooserNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import timber.log.Timber

internal class BCUiBluebuyViewModel(
    savedStateHandle: SavedStateHandle,
    private val context: Context,
    private val cardRepository: CardRepository,
    internal val notificationRepository: NotificationRepository,
    internal val blueBuyRepository: BlueBuyRepository,
    private val providerRepository: ProviderRepository,
) : ViewModel() {

    /**
     * Holds every Rx subscription of this view model so they end together in onCleared; the
     * account chooser listener is the only one removed earlier.
     */
    private val disposables = CompositeDisposable()

    /**
     * Internal so code in the same module can raise navigation, while views only see the read-only
     * navigationRequest below.
     */
    internal val navigationRequestImpl = ViewRequestImpl<NavigationRequest>()

    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequestImpl

    private val messageRequestImpl = ViewRequestImpl<MessageRequest>()

    val messageRequest: ViewRequest<MessageRequest> = messageRequestImpl

    private val permissionRequestImpl = ViewRequestImpl<PermissionRequest>()

    val permissionRequest: ViewRequest<PermissionRequest> = permissionRequestImpl

    /**
     * A BehaviorRelay hands its latest value to each new subscriber, so a view attached mid-scan
     * still learns whether progress is showing; before the first accept it emits nothing.
     */
    private val showProgressRelay: BehaviorRelay<Boolean> = BehaviorRelay.create()

    val showProgress: Observable<Boolean> = showProgressRelay

    /**
     * Kept outside SavedStateHandle, so it resets only with a new view model instance.
     */
    private var initialized = false

    /**
     * Runs once per view model, so a view recreated while it survives adds no second set of
     * subscriptions. Throws when no card provider is set, since selectPayableAccount runs
     * synchronously at the end.
     */
    fun initialize(vendingMachineSsid: String?) {
        if (initialized) return
        initialized = true
        disposables.add(
            blueBuyRepository.getConnectedVendingMachine().subscribeIO { vendingMachine ->
                vendingMachine.value?.let {
                    if (!it.products.isNullOrEmpty()) {
                        navigationRequestImpl.raise(ChooseProductNavigationRequest(it))
                    } else {
                        navigationRequestImpl.raise(
                            GenericChooserNavigationRequest(
                                title = context.getString(R.string.bcui_blueBuy_productchooserview_onMachine_title),
                                items = null
                            )
                        )
                    }
                }
            }
        )
        disposables.add(
            notificationRepository.chooseProductViewEvent.subscribeIO { event ->
                when (event) {
                    is ChooseProductViewEventOnSelected -> {
                        // didSelectProduct is suspending, so it runs in viewModelScope and is
                        // cancelled when the view model is cleared.
                        viewModelScope.launch {
                            try {
                                blueBuyRepository.didSelectProduct(event.product)
                            } catch (e: Exception) {
                                // Failures are mapped and posted as an error event for the views
                                // instead of escaping the coroutine.
                                notificationRepository.post(
                                    BCUiBluebuyViewEventOnError(e.map())
                                )
                            }
                        }
                    }
                }
            }
        )
        selectPayableAccount(vendingMachineSsid)
    }

    override fun onCleared() {
        // Disposes all Rx subscriptions; the framework cancels viewModelScope on its own.
        disposables.dispose()
        super.onCleared()
    }

    private fun connectToMachine(vendingMachine: VendingMachine) {
        viewModelScope.launch {
            // Progress is switched off here only on failure; on success this method leaves it on.
            showProgressRelay.accept(true)
            try {
                blueBuyRepository.connect(vendingMachine)
            } catch (e: Exception) {
                showProgressRelay.accept(false)
                notificationRepository.post(
                    BCUiBluebuyViewEventOnError(
                        e.map()
                    )
                )
            }
        }
    }

    private fun startScan(vendingMachineSsid: String?) {
        viewModelScope.launch {
            // Passes the view model itself as scope, the same call openBluebuyFlow makes at its
            // end; the retry action of the no-machines dialog uses this.
            ScanVendingMachinesCoroutine(
                scope = this@BCUiBluebuyViewModel,
                vendingMachineSsid
            )
        }
    }

    private fun selectPayableAccount(vendingMachineSsid: String?) {
        val cardProvider = providerRepository.cardProvider
            ?: throw Exception("Card provider not set!")

        // MERCHANT_SCAN yields at most one account, the current one, so it never reaches the
        // chooser; USER_SCAN uses the full list.
        val payableAccounts = when (cardRepository.appType) {
            BCUiSdkConfig.AppType.MERCHANT_SCAN -> listOfNotNull(cardProvider.getCurrentPayableAccount())
            BCUiSdkConfig.AppType.USER_SCAN -> cardProvider.getPayableAccounts()
        }

        when {
            // Zero accounts shows an error dialog whose action dismisses the bottom sheets.
            // Exactly one account opens the flow directly, and two or more open the account
            // chooser.
            payableAccounts.isEmpty() -> navigationRequestImpl.raise(
                DialogNavigationRequest(
                    BCUiNoPayableAccountsError.toDialogModel(context) {
                        navigationRequestImpl.raise(DismissBottomSheets)
                    }
                )
            )

            payableAccounts.size == 1 -> openBluebuyFlow(
                vendingMachineSsid,
                payableAccounts.first()
            )

            else -> showAccountChooser(vendingMachineSsid, payableAccounts)
        }
    }

    private fun showAccountChooser(
        vendingMachineSsid: String?,
        accounts: List<BCUiPayableAccount>
    ) {
        // Declared before assignment so the listener can remove its own subscription after the
        // first selection.
        var accountSubscription: Disposable? = null
        accountSubscription =
            notificationRepository.genericChooserViewEvent.subscribeIO { event ->
                when (event) {
                    is GenericChooserViewEventOnSelected -> {
                        // CompositeDisposable.remove also disposes, so later selections on this
                        // shared event stream, such as those from the machine chooser, are not
                        // read as account indices.
                        accountSubscription?.let { disposables.remove(it) }
                        // The chooser items are built from this same list in the same order, so
                        // index 1 picks the second account.
                        val account = accounts[event.index]
                        // Tells card views that the selected card changed before the flow
                        // continues.
                        notificationRepository.post(BCUiCardViewEventOnCardChanged(account.cardId))
                        openBluebuyFlow(vendingMachineSsid, account)
                    }
                }
            }
        accountSubscription?.let { disposables.add(it) }

        val genericChooserFragment = GenericChooserFragment.createInstance(
            title = context.getString(R.string.bcui_blueBuy_accountchooserview_headline),
            items = accounts
                .map { it.toGenericChooserModel() }
        )
        navigationRequestImpl.raise(GenericChooserFragmentNavigationRequest(genericChooserFragment))
    }

    private fun openBluebuyFlow(
        vendingMachineSsid: String?,
        payableAccount: BCUiPayableAccount
    ) {
        // Accounts without BlueBuy support get a not-supported dialog instead, whose action
        // dismisses the bottom sheets.
        if (payableAccount.isBluebuy) {
            // Either scan result hides progress. A failed scan shows a no-machines dialog: retry
            // goes back and scans again with the same SSID, and cancel dismisses the sheets.
            disposables.add(
                blueBuyRepository.getOnScanFinished().subscribeIO { success ->
                    showProgressRelay.accept(false)
                    if (!success) {
                        navigationRequestImpl.raise(
                            DialogNavigationRequest(
                                getBluebuyErrorNoMachines(
                                    context,
                                    onRetry = {
                                        navigationRequestImpl.raise(BackNavigationRequest())
                                        startScan(vendingMachineSsid)
                                    },
                                    onCancel = {
                                        navigationRequestImpl.raise(DismissBottomSheets)
                                    }
                                )
                            )
                        )
                    }
                }
            )

            // With an SSID, the connect headline has the SSID formatted into it; without one, the
            // generic machine chooser headline is used.
            val headline =
                vendingMachineSsid?.let { ssid ->
                    context.getString(R.string.bcui_blueBuy_machineConnect_headline).format(ssid)
                } ?: context.getString(R.string.bcui_blueBuy_machinechooserview_headline)
            val genericChooserFragment = GenericChooserFragment.createInstance(
                title = headline,
                items = null
            )
            navigationRequestImpl.raise(GenericChooserFragmentNavigationRequest(genericChooserFragment))

            disposables.add(
                notificationRepository.genericChooserViewEvent.subscribeIO { event ->
                    when (event) {
                        is GenericChooserViewEventOnSelected -> {
                            // blockingFirst takes the first list that getVendingMachines emits and
                            // indexes it with the chosen row, so the row order must match the
                            // machine list behind the chooser.
                            blueBuyRepository.getVendingMachines()
                                .blockingFirst()[event.index]
                                .let { vendingMachine ->
                                    connectToMachine(vendingMachine)
                                }
                        }
                    }
                }
            )

            // Without a known SSID the chooser lists the machines found while scanning
            if (vendingMachineSsid == null) {
                disposables.add(
                    blueBuyRepository.getVendingMachines().subscribeIO { list ->
                        try {
                            // Updates the list only while the fragment is attached; exceptions
                            // from the update are logged instead of ending the subscription.
                            if (genericChooserFragment.isAdded) {
                                genericChooserFragment.update(list.map { GenericChooserModel(it.title) })
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                )
            }

            // The scan starts last, after the listeners for its results and for machine selection
            // are in place.
            viewModelScope.launch {
                ScanVendingMachinesCoroutine(
                    scope = this@BCUiBluebuyViewModel,
                    vendingMachineSsid
                )
            }
        } else {
            navigationRequestImpl.raise(
                DialogNavigationRequest(
                    BCUiBluebuyNotSupportedError.toDialogModel(context) {
                        navigationRequestImpl.raise(DismissBottomSheets)
                    }
                )
            )
        }
    }

    /**
     * Hands the view model to the actions of a machine scan.
     */
    internal class ScanContext(val viewModel: BCUiBluebuyViewModel)
}
