/*
 * Hosts the WebView screen. It inflates the layout, sets the view model's user agent and callback
 * on the WebView, and passes navigation requests raised by the view model to NavigationService.
 * The callback turns WebView activity into notification events, which this fragment receives again
 * through WebViewEventConsumer while its view exists. Two disposable containers split the
 * lifetimes: one lasts from onCreate to onDestroy, the other from onViewCreated to onDestroyView.
 */
package at.privatra.sdk.ui.features.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class BCUiWebViewFragmentImpl : BCUiWebViewFragment(), KoinComponent {

  companion object {

    fun createInstance(): BCUiWebViewFragment {
      return BCUiWebViewFragmentImpl()
    }
  }

  private lateinit var disposables: CompositeDisposable

  private val viewDisposables = CompositeDisposable()

  private var url: String? = null

  internal val viewModel: BCUiWebViewViewModel by stateViewModel()

  private val navigationService: NavigationService by inject { parametersOf(this) }

  private val notificationRepository: NotificationRepository by inject()

  /**
   * Stores the url so onViewCreated can load it again when the view is created or recreated;
   * before a view exists, only the stored value takes effect.
   */
  override fun load(url: String) {
    this.url = url
    view?.findViewById<WebView>(R.id.webView)?.load(url)
  }

  override fun navigateBack(): Boolean {
    return view?.findViewById<WebView>(R.id.webView)?.navigateBack() ?: false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs first because navigationService and viewModel are lazy Koin-backed properties, and both
    // are read below.
    InjectionModules.init(requireContext())
    super.onCreate(savedInstanceState)

    disposables = CompositeDisposable()

    navigationService.subscribeViewRequest(viewModel.navigationRequest)
    disposables.addAll(navigationService)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.bcui_fragment_webview, container, false)
  }

  override fun onDestroy() {
    disposables.dispose()
    super.onDestroy()
  }

  override fun onDestroyView() {
    // clear, unlike dispose, leaves the container usable, so the next onViewCreated can add to it
    // again.
    viewDisposables.clear()
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // This subscription goes into the view composite, so it lives until onDestroyView rather than
    // onDestroy.
    viewDisposables.add(
      notificationRepository.webViewEvent.subscribeMain(
        WebViewEventConsumer(
          this
        )
      )
    )
    view.findViewById<WebView>(R.id.webView)?.setUserAgent(viewModel.userAgent)
    view.findViewById<WebView>(R.id.webView)?.callback = viewModel.webViewCallback
    this.url?.let {
      load(it)
    }
  }
}
