/*
 * Hosts the PIN screen. The fragment reads three flags from its arguments, passes them with the
 * activity to BCUiPinViewModel, and binds the view model's streams to view consumers. Two
 * disposable containers split lifetimes: the navigation and message services live from onCreate to
 * onDestroy, while stream subscriptions live from onViewCreated to onDestroyView.
 */
package at.privatra.sdk.ui.features.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class BCUiPinFragmentImpl : BCUiPinFragment(), KoinComponent {

    companion object {
        private const val EXTRA_CHANGE_PIN = "EXTRA_CHANGE_PIN"
        private const val EXTRA_USE_BIOMETRICS = "EXTRA_USE_BIOMETRICS"
        private const val EXTRA_SHOW_PIN_INFO_BUTTON = "EXTRA_SHOW_PIN_INFO_BUTTON"

        /**
         * Stores all three flags as fragment arguments so they are restored with the fragment and
         * read back by bindData; Bundle(1) only sets an initial capacity.
         */
        fun createInstance(changePin: Boolean, useBiometrics: Boolean = false, showPinInfoButton: Boolean): BCUiPinFragment = BCUiPinFragmentImpl().apply {
            arguments = Bundle(1).apply {
                putBoolean(EXTRA_CHANGE_PIN, changePin)
                putBoolean(EXTRA_USE_BIOMETRICS, useBiometrics)
                putBoolean(EXTRA_SHOW_PIN_INFO_BUTTON, showPinInfoButton)
            }
        }

        /**
         * A missing key reads as false, so a bundle without these entries initializes the view
         * model with every flag off.
         */
        private fun bindData(bundle: Bundle, viewModel: BCUiPinViewModel, activity: FragmentActivity) {
            viewModel.initialize(
                bundle.getBoolean(EXTRA_CHANGE_PIN),
                bundle.getBoolean(EXTRA_USE_BIOMETRICS),
                bundle.getBoolean(EXTRA_SHOW_PIN_INFO_BUTTON),
                activity
            )
        }
    }

    /**
     * Created in onCreate rather than at construction; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var disposables: CompositeDisposable

    // Subscriptions tied to the current view, cleared in onDestroyView
    private val viewDisposables = CompositeDisposable()

    private val viewModel: BCUiPinViewModel by stateViewModel()

    /**
     * Each service is resolved lazily with this fragment as its parameter, first on access in
     * onCreate.
     */
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private val messageService: MessageService by inject { parametersOf(this) }
    private val progressService: ProgressService by inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before any lazy delegate is read, so the injection modules exist when the view
        // model and services are first resolved below.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)

        // This container holds the service subscriptions, released in onDestroy.
        disposables = CompositeDisposable()

        // Routes the view model's navigation and message requests to the services, then hands over
        // the progress service for view model work.
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        messageService.subscribeMessageRequests(viewModel.messageRequest)
        viewModel.progressService = progressService
        // Adding the services here ties their lifetime to the fragment, ending them in onDestroy.
        disposables.addAll(navigationService, messageService)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bcui_fragment_pin, container, false)
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable, so a recreated view can add new
        // subscriptions.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // dispose also makes this container reject any later additions.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs for each new view, so the view model is reinitialized after view recreation;
        // without arguments it is not initialized here.
        arguments?.let { bindData(it, viewModel, requireActivity()) }
        // Each stream drives one consumer bound to this fragment and is kept in viewDisposables,
        // so no subscription outlives the view.
        viewDisposables.add(viewModel.pinViewModel.subscribeMain(PinViewConsumer(this)))
        viewDisposables.add(viewModel.visibility.subscribeMain(PinViewVisibilityConsumer(this)))
        viewDisposables.add(viewModel.settingsVisible.subscribeMain(SettingsButtonVisibilityConsumer(this)))
    }
}
