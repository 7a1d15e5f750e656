/*
 * Shows a payment screen as a fragment that hosts a card child fragment and a web view child
 * fragment, and sends view model streams and notification events to small consumer objects that
 * each receive this fragment. onCreate sets up injection, routes the view model's navigation and
 * message requests into services, and sets FLAG_SECURE outside the test environment. onViewCreated
 * adds both child fragments and every view-bound subscription. The disposables container is
 * cleared with each view and disposed with the fragment, while serviceDisposables holds the
 * services until onDestroy.
 */
package at.privatra.sdk.ui.features.payment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.BCUiCardFragment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.booleanVisibility
import at.privatra.sdk.ui.presentation.extensions.resetBrightness
import at.privatra.sdk.ui.presentation.extensions.setBrightnessToMax
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf

class BCUiPaymentFragmentImpl : BCUiPaymentFragment(), KoinComponent {

    /**
     * Resolved lazily through Koin's stateViewModel; its first read is the navigation subscription
     * in onCreate, after InjectionModules.init has run.
     */
    internal val viewModel: BCUiPaymentViewModel by stateViewModel()
    /**
     * Each service is given this fragment as its Koin parameter.
     */
    private val navigationService: NavigationService by inject {
        parametersOf(this)
    }
    private val messageService: MessageService by inject {
        parametersOf(this)
    }
    private val progressService: ProgressService by inject {
        parametersOf(this)
    }
    private val notificationRepository: NotificationRepository by inject()
    internal val providerRepository: ProviderRepository by inject()
    /**
     * Created anew in onCreate and cleared, not disposed, on each onDestroyView, so the next
     * view's subscriptions can still be added to it.
     */
    internal lateinit var disposables: CompositeDisposable
    /**
     * Built with the fragment instance, so it already exists when onCreate adds the services to
     * it.
     */
    private val serviceDisposables = CompositeDisposable()

    private lateinit var cardFragment: BCUiCardFragment
    internal lateinit var vasWebViewFragment: BCUiVasWebViewFragment

    /**
     * Defaults to OVERLAY; callers may overwrite it because it is a var.
     */
    override var mode: BCUiNavigationHandler.Mode = BCUiNavigationHandler.Mode.OVERLAY

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and before any lazy inject or viewModel delegate is read,
        // so that Koin can resolve them.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)

        disposables = CompositeDisposable()

        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        messageService.subscribeMessageRequests(viewModel.messageRequest)
        // The view model gets the fragment's own progress service, so it can show or hide progress
        // on this screen.
        viewModel.progressService = progressService

        // The services are disposed when the fragment is destroyed.
        serviceDisposables.addAll(
            navigationService,
            messageService
        )

        // Prevent screenshots and screen recordings only if NOT in test mode
        if (!viewModel.isTestEnvironment) {
            // The same constant is passed as flag and as mask, so only the secure bit of the
            // window flags changes.
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bcui_fragment_payment, container, false)
    }

    override fun onDestroyView() {
        // A disposed CompositeDisposable would dispose anything added later at once, so clear
        // keeps it usable when onViewCreated runs again for a new view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // This releases every remaining subscription, once per fragment
        // instance.
        disposables.dispose()
        serviceDisposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The window reaches max brightness only between onResume and onPause, so leaving the
        // screen restores it; a detached activity is skipped.
        activity?.window?.let { it.resetBrightness() }
    }

    override fun onResume() {
        super.onResume()
        activity?.window?.let { it.setBrightnessToMax() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The content stays hidden and the progress shows for 250 ms, then both flip back on the
        // main looper.
        booleanVisibility(view, false)
        progressService.getProgressVisible().accept(true)
        Handler(Looper.getMainLooper()).postDelayed({
            booleanVisibility(view, true)
            progressService.getProgressVisible().accept(false)
        }, 250)

        disposables.add(viewModel.showCardHeader.subscribeMain(CardHeaderVisibilityConsumer(this)))

        // A new card fragment replaces whatever is in cardContainer on each view creation.
        cardFragment = BCUiCardFragment.createInstance()
        // commitAllowingStateLoss lets the transaction run even after state is saved, at the cost
        // of it possibly not being restored.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.cardContainer, cardFragment)
            .commitAllowingStateLoss()

        disposables.add(
            viewModel.showCardContainer.subscribeMain(CardContainerVisibilityConsumer(this))
        )

        vasWebViewFragment = BCUiVasWebViewFragment.createInstance(null, true)

        childFragmentManager
            .beginTransaction()
            .replace(R.id.footerContainer, vasWebViewFragment)
            .commitAllowingStateLoss()

        // distinctUntilChanged drops repeated ids: emissions A, A, B reach the consumer as A, B.
        disposables.add(
            viewModel.currentCardId.distinctUntilChanged().subscribeMain(
                PaymentCardIdConsumer(this)
            )
        )

        disposables.add(
            viewModel.showFooterContainer.subscribeMain(FooterVisibilityConsumer(this))
        )

        // Loads the web view content after the footer fragment has been placed, and runs again
        // with every new view.
        loadVasWebViewUrl()

        disposables.add(
            notificationRepository.cardViewEvent.subscribeMain(
                PaymentVasResultConsumer(this)
            )
        )

        disposables.add(
            viewModel.isVasWebViewError.subscribeMain(FooterFragmentReplacer(this))
        )

        // Uses subscribeIO where the other streams use subscribeMain.
        disposables.add(notificationRepository.pinViewEvent.subscribeIO(PaymentPinVerifiedConsumer(this)))

        disposables.add(viewModel.showCustomHeader.subscribeMain(HeaderVisibilityConsumer(this)))
        // Only the values that IsFalsePredicate accepts reach the layout consumer.
        disposables.add(
            viewModel.maximizeCustomHeader.filter(IsFalsePredicate).subscribeMain(
                PaymentHeaderLayoutConsumer(this)
            )
        )
        disposables.add(
            viewModel.showCustomFooter.filter(IsTruePredicate).subscribeMain(
                PaymentFooterConsumer(this)
            )
        )

        // A second subscriber to cardViewEvent; it gets the same events as the earlier subscriber,
        // independently.
        disposables.add(
            notificationRepository.cardViewEvent.subscribeIO(CardViewEventConsumer(this))
        )

        // take(1) ends this subscription after the first event that passes
        // OnlineBarcodeSyncCompletedPredicate, so MCommerceInitConsumer runs at most once per
        // view.
        disposables.add(
            notificationRepository.cardViewEvent
                .filter(OnlineBarcodeSyncCompletedPredicate)
                .take(1).subscribeIO(MCommerceInitConsumer(this))
        )
    }

    private fun loadVasWebViewUrl() {
        // MainScope launches the coroutine on the main dispatcher, so load runs as a suspending
        // call there.
        MainScope().launch {
            VasWebViewLoader(this@BCUiPaymentFragmentImpl).load()
        }
    }

    companion object {
        /**
         * Returns the base type, so callers do not depend on this implementation class.
         */
        fun createInstance(): BCUiPaymentFragment {
            return BCUiPaymentFragmentImpl()
        }

        /** The fragment's VAS web view, for its Java consumers. */
        @JvmStatic
        @JvmName("access\$getVasWebViewFragment\$p")
        fun vasWebViewFragmentOf(fragment: BCUiPaymentFragmentImpl): BCUiVasWebViewFragment = fragment.vasWebViewFragment

        /** The fragment's provider repository, for its Java consumers. */
        @JvmStatic
        @JvmName("_access\$getProviderRepository\$p")
        fun providerRepositoryOf(fragment: BCUiPaymentFragmentImpl): ProviderRepository = fragment.providerRepository

        /** Loads the fragment's VAS web view, for its Java consumers. */
        @JvmStatic
        @JvmName("_access\$loadVasWebViewUrl")
        fun loadVasWebViewUrlOf(fragment: BCUiPaymentFragmentImpl) = fragment.loadVasWebViewUrl()
    }

    /**
     * A view of this fragment's layout by id, as the Kotlin Android Extensions plugin generated it
     * for the Java callers.
     */
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)
}
