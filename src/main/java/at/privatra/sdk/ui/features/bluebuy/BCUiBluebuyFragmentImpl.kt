/*
 * Hosts the Bluebuy screen by connecting a state-saving view model's navigation, message and
 * permission request streams to injected services, and switches between the content and a loading
 * view taken from the provider repository. onCreate initializes injection before any injected
 * property is read, then collects every subscription in one CompositeDisposable, which onDestroy
 * disposes. onCreateView inflates the layout and adds the dark loading fragment as a child.
 * onViewCreated passes the machine SSID from the arguments to the view model, and createInstance
 * is where those arguments are filled.
 */
package at.privatra.sdk.ui.features.bluebuy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.utils.rx.subscribeMain
import at.privatra.sdk.ui.utils.timber.TimberDebugTree
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.bcui_fragment_bluebuy.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

internal class BCUiBluebuyFragmentImpl : BCUiBluebuyFragment(), KoinComponent {

    /**
     * Resolved lazily on first access, which first happens in onCreate after the injection modules
     * are initialized.
     */
    private val viewModel by stateViewModel<BCUiBluebuyViewModel>()
    /**
     * Each service receives this fragment as its parameter, so it acts on this fragment.
     */
    private val navigationService by inject<NavigationService> { parametersOf(this) }
    private val messageService: MessageService by inject { parametersOf(this) }
    private val permissionService: PermissionService by inject { parametersOf(this) }
    private val providerRepository: ProviderRepository by inject()

    /**
     * Created anew in each onCreate and disposed in onDestroy.
     */
    private lateinit var disposables: CompositeDisposable

    init {
        // Planted once per process, so trees do not pile up with each new fragment.
        if (Timber.forest().none { it is TimberDebugTree }) {
            Timber.plant(TimberDebugTree())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before any delegated property is read, so the lazy Koin
        // lookups find their modules.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
        // Each service listens to the matching request stream of the view model.
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        messageService.subscribeMessageRequests(viewModel.messageRequest)
        permissionService.subscribePermissionRequest(viewModel.permissionRequest)

        // The services are disposables themselves, so disposing the composite ends their
        // subscriptions together with the progress subscription.
        disposables.addAll(
            navigationService,
            messageService,
            permissionService
        )

        // true shows the loading container and hides the content, and false does the reverse.
        // INVISIBLE keeps both laid out.
        disposables.add(viewModel.showProgress.subscribeMain(Consumer {
            fragmentContainer.visibility = if (it) View.INVISIBLE else View.VISIBLE
            loadingContainer.visibility = if (it) View.VISIBLE else View.INVISIBLE
        }))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bcui_fragment_bluebuy, container, false)
        childFragmentManager.beginTransaction().run {
            // Throws when no loading view provider is registered in the repository, so the screen
            // never opens without a loading view.
            add(R.id.loadingContainer, providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.DARK)
                    ?: throw Exception("Loading view provider provider not set!"))
            // Allows the commit even when the fragment state was already saved.
            commitAllowingStateLoss()
        }
        return view
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation. Without arguments, for example when the fragment was not
        // built through createInstance, the view model is not initialized here.
        arguments?.let {
            bindData(it, viewModel)
        }
    }

    companion object {
        private const val EXTRA_MACHINE: String = "EXTRA_MACHINE"

        private fun bindData(bundle: Bundle, viewModel: BCUiBluebuyViewModel) {
            // If createInstance received a null SSID, null is passed on here.
            viewModel.initialize(bundle.getString(EXTRA_MACHINE))
        }

        fun createInstance(vendingMachineSsid: String?): BCUiBluebuyFragment {
            return BCUiBluebuyFragmentImpl()
                    .apply {
                        // The bundle is sized for its single entry.
                        arguments = Bundle(1).apply {
                            putString(EXTRA_MACHINE, vendingMachineSsid)
                        }
                    }
        }
    }
}
