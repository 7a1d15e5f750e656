/*
 * Supplies the WebView fragment with its user agent and a WebViewCallback, both built once at
 * construction. The callback routes external browser, mailto and phone urls into
 * navigationRequests, which the fragment's NavigationService subscribes to. Every other WebView
 * report is posted as an event to NotificationRepository. Construction fails when the config has
 * no appScheme.
 */
package at.privatra.sdk.ui.features.webview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.MailtoRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PhoneRequest

internal class BCUiWebViewViewModel(
  savedStateHandle: SavedStateHandle,
  settingsRepository: SettingsRepository,
  notificationRepository: NotificationRepository,
  providerRepository: ProviderRepository,
) : ViewModel() {

  /**
   * Private raising side of the navigation stream. Only the read-only ViewRequest below is
   * exposed, and within this class only the callback raises requests.
   */
  private val navigationRequests = ViewRequestImpl<NavigationRequest>()

  val navigationRequest: ViewRequest<NavigationRequest> = navigationRequests

  val userAgent: String = settingsRepository.userAgent

  /** Possible to disable the ProgressBar / ActivityLoader indicator on loading the WebView. */
  var isProgressBarEnabled: Boolean = true

  val webViewCallback: WebViewCallback

  init {
    // Throwing here stops the view model from being created without an appScheme. The exception
    // surfaces where the fragment first reads viewModel, in onCreate.
    if (settingsRepository.config.appScheme == null) {
      throw IllegalStateException("Missing Privatra UI SDK config parameter 'appScheme'. Please set config in BCUiSDK.initialize().")
    }

    // Built in init so it can capture navigationRequests and the repositories, which are only
    // constructor parameters.
    webViewCallback = object : WebViewCallback {
      override fun loadExternalBrowser(url: String) {
        navigationRequests.raise(ExternalBrowserRequest(url))
      }

      override fun loadMailto(url: String) {
        navigationRequests.raise(MailtoRequest(url))
      }

      override fun loadPhone(url: String) {
        navigationRequests.raise(PhoneRequest(url))
      }

      override fun onAllowResume(isResumeAllowed: Boolean) {
        notificationRepository.post(BCUiWebViewEventOnAllowResume(isResumeAllowed))
      }

      override fun onClose() {
        notificationRepository.post(BCUiWebViewEventOnClose)
      }

      override fun onError(errorType: BCUiError) {
        notificationRepository.post(BCUiWebViewEventOnError(errorType))
      }

      override fun onLoadingProgressChanged(progress: Int) {
        notificationRepository.post(BCUiWebViewEventOnLoadingProgressChanged(progress))
      }

      override fun onShowLoading(isLoading: Boolean) {
        notificationRepository.post(BCUiWebViewEventOnLoading(isLoading))
      }

      override fun onTitleUpdated(title: String) {
        notificationRepository.post(BCUiWebViewEventOnTitleUpdated(title))
      }

      override fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit) {
        // If no location provider is set, neither success nor error is called, so the caller gets
        // no answer.
        providerRepository.locationProvider?.requestLocationPermission({ success() }) { error(it) }
      }
    }
  }
}
