/*
 * Chrome client for web views that answers geolocation prompts through the location service and
 * the attached callback and forwards load progress. It opens new-window requests by loading the
 * focused link's URL through the given function, and it swallows console messages.
 */
package at.privatra.sdk.ui.features.common.webview

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView

import at.privatra.sdk.ui.features.webview.WebViewCallback
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService

import org.koin.core.inject

class CommonWebChromeClient(
    private val loadUrl: (String) -> Unit
) : WebChromeClient(), KoinComponent {
    var callback: CommonWebViewCallback? = null

    private val locationService: LocationService by inject()

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        val webViewCallback = this.callback as? WebViewCallback

        // Location is denied at once when the device service is off or the callback cannot request
        // permissions; otherwise the answer follows the user's decision and is never retained.
        if (locationService.isLocationServiceEnabled().not() || webViewCallback == null) {
            callback?.invoke(origin, false, false)
        } else {
            webViewCallback.requestLocationPermission(
                {
                    callback?.invoke(origin, true, false)
                },
                {
                    callback?.invoke(origin, false, false)
                }
            )
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        (callback as? WebViewCallback)?.onLoadingProgressChanged(newProgress)
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // the focused link's URL is delivered in the message data under "url"
        val message = view?.handler?.obtainMessage()
        view?.requestFocusNodeHref(message)
        // If a URL was found, it is loaded in place and true is returned; otherwise false tells
        // the web view that no window was created.
        message?.data?.getString("url")?.let { url ->
            loadUrl(url)
            return true
        }

        return false
    }

    /**
     * Returning true marks every console message as handled.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = true
}
