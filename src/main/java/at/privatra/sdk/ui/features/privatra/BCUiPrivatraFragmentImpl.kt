/*
 * Hosts the SDK's UI in one fragment and connects its view model to platform services. On creation
 * it sets up dependency injection, applies the theme and subscribes the navigation, message and
 * permission services to the view model's request streams. It also gives the progress service to
 * the view model, and releases the three subscribed services in onDestroy. Menu items passed to
 * the factory go into the arguments bundle and reach the view model in onViewCreated, which then
 * opens the first view.
 */
package at.privatra.sdk.ui.features.privatra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUiSdk
import at.privatra.sdk.ui.features.provider.BCUiContextProviderImpl
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.timber.TimberDebugTree
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class BCUiPrivatraFragmentImpl : BCUiPrivatraFragment(), KoinComponent {
    private val viewModel: BCUiPrivatraViewModel by stateViewModel()
    /**
     * parametersOf(this) passes this fragment to each service's Koin definition. Each service is
     * resolved on its first access, not at construction.
     */
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private val messageService: MessageService by inject { parametersOf(this) }
    private val progressService: ProgressService by inject { parametersOf(this) }
    private val permissionService: PermissionService by inject { parametersOf(this) }

    private lateinit var disposables: CompositeDisposable

    /**
     * Runs for every new instance; the forest check keeps repeated instances from planting
     * duplicate debug trees.
     */
    init {
        // Plant the debug tree for local logs, once per process.
        if (Timber.forest().none { it is TimberDebugTree }) {
            Timber.plant(TimberDebugTree())
        }
    }

    companion object {
        fun createInstance(additionalSettingItems: List<BCCardMenuSectionItem>? = null): BCUiPrivatraFragment {
            return BCUiPrivatraFragmentImpl().apply {
                // With a null list no arguments are set, so onViewCreated skips
                // viewModel.initialize.
                if (additionalSettingItems != null) {
                    val args = Bundle(1)
                    // The key must match the one read in onViewCreated; the list is copied because
                    // the bundle accepts only an ArrayList.
                    args.putParcelableArrayList("EXTRA_MENU_ITEMS", ArrayList(additionalSettingItems))
                    arguments = args
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Back presses are always forwarded to the navigation service and reported as consumed.
        navigationService.executeNavigationRequest(BackNavigationRequest())
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Initialize koin modules for dependency injection.
        InjectionModules.init(requireContext())

        // InjectionModules.init runs before this call and before any injected property is first
        // read, so those properties resolve against the initialized modules.
        super.onCreate(savedInstanceState)

        // Load style.
        activity?.setTheme(R.style.BCUi_Theme)

        disposables = CompositeDisposable()

        // Subscribe to the view model's requests.
        navigationService.subscribeViewRequest(viewModel.getNavigationRequest())
        messageService.subscribeMessageRequests(viewModel.getMessageRequest())
        permissionService.subscribePermissionRequest(viewModel.getPermissionRequest())

        // Register services.
        viewModel.progressService = progressService

        // These services are Disposables, so the single dispose() in onDestroy ends all three
        // subscriptions made above.
        disposables.addAll(navigationService, messageService, permissionService)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bcui_fragment_privatra, container, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The context provider is replaced with the current host activity each time a view is
        // created.
        BCUiSdk.setContextProvider(BCUiContextProviderImpl(requireActivity()))

        // Initialize the view model with data provided by the fragment arguments.
        arguments?.let {
            // The list may be null if the key is absent, and it is passed through unchanged.
            viewModel.initialize(it.getParcelableArrayList("EXTRA_MENU_ITEMS"))
        }

        // Runs on every view creation, after any initialize call, so a recreated view starts again
        // from the first view.
        viewModel.toFirstView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
