/*
 * Routes page navigations by URL prefix through customUrlLoading. Returning true means the client
 * handled the URL itself, and false lets the web view load it. Custom schemes close the view or
 * send the address to an external browser, plain http is reported as an error, and https stays in
 * the view.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.models.BCUiHttpError
import at.privatra.sdk.ui.features.common.webview.CommonWebViewClient

internal class WebViewClient(clearHistory: () -> Unit, loadUrl: (String) -> Unit, goBack: () -> Unit, setVisibility: (Int) -> Unit, onTitleUpdated: (String?) -> Unit): CommonWebViewClient(clearHistory, loadUrl, null, goBack, setVisibility, onTitleUpdated) {

    init {
        customUrlLoading = { url ->
            when {
                url.startsWith("privatra://") -> {
                    callback?.onClose()
                    true
                }
                url.startsWith("externalbrowser-allow-resume://") -> {
                    (callback as? WebViewCallback)?.onAllowResume(true)
                    callback?.loadExternalBrowser("https://${url.substring(31)}")
                    true
                }
                url.startsWith("externalbrowser://") -> {
                    (callback as? WebViewCallback)?.onAllowResume(false)
                    callback?.loadExternalBrowser("https://${url.substring(18)}")
                    true
                }
                url.startsWith("https://") && !url.contains("play.google.com") -> {
                    // Load all https urls except the ones containing "play.google.com" in the web view
                    false
                }
                url.startsWith("http://") && !url.contains("play.google.com") -> {
                    callback?.onError(BCUiHttpError)
                    true
                }
                else -> {
                    callback?.loadExternalBrowser(url)
                    true
                }
            }
        }
    }

    companion object

}
