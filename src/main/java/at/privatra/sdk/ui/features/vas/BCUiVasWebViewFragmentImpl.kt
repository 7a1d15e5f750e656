/*
 * Hosts a VasWebView in a fragment backed by a Koin state view model and a navigation service. The
 * arguments set by createInstance are copied into the view model in onViewCreated, before the web
 * view is configured. Two disposable groups have different lifetimes: the one created in onCreate
 * holds the navigation service until onDestroy, while the other holds the location subscription
 * and is cleared in onDestroyView. load remembers its URL, so a call made before the view exists
 * is replayed once the view is created.
 */
package at.privatra.sdk.ui.features.vas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

internal class BCUiVasWebViewFragmentImpl : BCUiVasWebViewFragment(), KoinComponent {

    private val viewModel: BCUiVasWebViewViewModel by stateViewModel()
    private val navigationService: NavigationService by inject { parametersOf(this) }
    /**
     * Assigned in onCreate, so onDestroy relies on onCreate having run first.
     */
    private lateinit var disposables: CompositeDisposable

    // Subscriptions tied to the current view, cleared in onDestroyView
    private val viewDisposables = CompositeDisposable()

    // Last requested URL, loaded again once the view has been created
    private var pendingUrl: String? = null

    companion object {
        private const val EXTRA_OVERLAY_WEB_VIEW_OPTIONS = "EXTRA_OVERLAY_WEB_VIEW_OPTIONS"
        private const val EXTRA_OPENED_FROM_MAIN_VAS = "EXTRA_OPENED_FROM_MAIN_VAS"

        fun createInstance(overlayWebViewOptions: String?, openedFromMainVas: Boolean): BCUiVasWebViewFragment =
            BCUiVasWebViewFragmentImpl().apply {
                arguments = Bundle(2).apply {
                    putString(EXTRA_OVERLAY_WEB_VIEW_OPTIONS, overlayWebViewOptions)
                    putBoolean(EXTRA_OPENED_FROM_MAIN_VAS, openedFromMainVas)
                }
            }
    }

    /**
     * pendingUrl is kept even when the view already exists and is never cleared, so every
     * recreated view reloads the last URL.
     */
    override fun load(url: String) {
        pendingUrl = url
        view?.findViewById<VasWebView>(R.id.webView)?.load(url)
    }

    /**
     * Yields false while no view exists; otherwise returns the web view's own result.
     */
    override fun navigateBack(): Boolean = view?.findViewById<VasWebView>(R.id.webView)?.navigateBack() ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the next lines first touch the lazily resolved viewModel and
        // navigationService.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()

        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        // The navigation subscription is disposed in onDestroy.
        disposables.addAll(navigationService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bcui_fragment_vas_webview, container, /* attachToRoot */ false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation and overwrites the view-model values; if there are no
        // arguments, the previous values remain.
        arguments?.also {
            viewModel.overlayWebViewOptions = it.getString(EXTRA_OVERLAY_WEB_VIEW_OPTIONS)
            viewModel.openedFromMainVas = it.getBoolean(EXTRA_OPENED_FROM_MAIN_VAS)
        }
        view.findViewById<VasWebView>(R.id.webView).also {
            it.setUserAgent(viewModel.userAgent)
            it.callback = viewModel.webViewCallback
        }

        // Tied to viewDisposables so the location subscription ends with the view, not with the
        // fragment.
        viewDisposables.add(
            viewModel.location.subscribeMain(VasWebViewLocationConsumer(this))
        )

        viewModel.overlayWebViewOptions?.let { options ->
            view.findViewById<VasWebView>(R.id.webView).setOverlayWebViewOptions(options)
        }

        pendingUrl?.let(this::load)
    }

    override fun onDestroyView() {
        // Calling clear rather than dispose keeps the composite usable for the subscriptions added
        // by the next onViewCreated.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun setCurrentCardId(cardId: String) {
        // Dropped when no view exists; unlike load, the card id is not stored for later.
        view?.findViewById<VasWebView>(R.id.webView)?.setCurrentCardId(cardId)
    }
}
