/*
 * Exposes methods that page scripts can call. Each method posts its work to a Handler, so the
 * callback runs on the thread that created the bridge and not on the JavaScript interface thread.
 */
package at.privatra.sdk.ui.features.webview

import android.os.Handler
import android.webkit.JavascriptInterface

internal class WebViewJSBridge(private val clearHistory: (() -> Unit)?=null) {

    private val handler: Handler = Handler()

    /**
     * WebView assigns this when its callback is set. Posted calls that run while it is null do
     * nothing.
     */
    var callback: WebViewCallback?=null

    @JavascriptInterface
    fun native_bc_refresh_history() {
        handler.post(RefreshHistoryTask)
    }

    @JavascriptInterface
    fun native_bc_close_webview() {
        handler.post { callback?.onClose() }
    }

    @JavascriptInterface
    fun native_bc_allow_resume_onboarding() {
        handler.post { callback?.onAllowResume(true) }
    }

    @JavascriptInterface
    fun native_bc_deny_resume_onboarding() {
        handler.post { callback?.onAllowResume(false) }
    }

    @JavascriptInterface
    fun native_bc_open_external_allow_resume(url: String) {
        // Resume permission is reported before the external browser is opened.
        handler.post {
            callback?.onAllowResume(true)
            callback?.loadExternalBrowser(url)
        }
    }

    @JavascriptInterface
    fun native_bc_open_external(url: String) {
        handler.post {
            callback?.onAllowResume(false)
            callback?.loadExternalBrowser(url)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate", "unused")
    @JavascriptInterface
    fun native_bc_card_menu_use_close() {
        handler.post {
            // clearHistory is optional, and with its default of null this call does nothing.
            clearHistory?.invoke()
        }
    }

    private object RefreshHistoryTask : Runnable {
       override fun run() {}
    }
}
