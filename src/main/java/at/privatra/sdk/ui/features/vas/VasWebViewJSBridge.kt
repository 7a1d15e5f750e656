/*
 * Receives the page's window.privatra calls and hands each one to the callback on the thread that
 * created the bridge. Every method posts to a Handler, does nothing if no callback is set, and
 * passes its arguments through unchanged, except for loyalty data, canPay and overlay parameters.
 * Loyalty data and canPay go to the constructor lambdas so the web view can inject them. Three
 * calls post runnables that do nothing.
 */
package at.privatra.sdk.ui.features.vas

import android.os.Handler
import android.webkit.JavascriptInterface

import org.json.JSONObject

internal class VasWebViewJSBridge(
    private val onLoyaltyData: (String) -> Unit,
    private val onCanPay: (Boolean) -> Unit
) {

    /**
     * Handler() binds to the Looper of the constructing thread, so posted work runs there and not
     * on WebView's JavaScript binder thread.
     */
    private val handler: Handler = Handler()

    var callback: VasWebViewCallback? = null

    @JavascriptInterface
    fun native_bc_ask_geo() {
        handler.post {
            callback?.onRequestLocation()
        }
    }

    @JavascriptInterface
    fun native_bc_ask_loyalty() {
        handler.post {
            callback?.run {
                // Null loyalty data is sent as the text "null".
                onLoyaltyData(loyaltyData ?: "null")
            }
        }
    }

    @JavascriptInterface
    fun native_bc_can_pay() {
        handler.post {
            callback?.run {
                // The canPay getter is read on the handler thread, so any exception it throws is
                // raised there.
                onCanPay(canPay)
            }
        }
    }

    @JavascriptInterface
    fun native_bc_close_miniapp() {
        handler.post {
            callback?.onClose()
        }
    }

    @JavascriptInterface
    fun native_bc_play_sound(soundType: String) {
        handler.post {
            callback?.onSound(soundType)
        }
    }

    @JavascriptInterface
    fun native_bc_scan_code() {
        handler.post {
            callback?.onScanner()
        }
    }

    @JavascriptInterface
    fun native_bc_start_onboarding() {
        handler.post {
            callback?.onOnboarding()
        }
    }

    @JavascriptInterface
    fun native_bc_initiate_payment(paymentParams: String) {
        handler.post {
            callback?.onPayment(paymentParams)
        }
    }

    @JavascriptInterface
    fun native_bc_vibrate() {
        handler.post {
            callback?.onVibrate()
        }
    }

    @JavascriptInterface
    fun native_bc_open_external(url: String) {
        handler.post {
            callback?.loadExternalBrowser(url)
        }
    }

    @JavascriptInterface
    fun native_bc_open_internal(url: String) {
        handler.post {
            callback?.onLoad(url)
        }
    }

    @JavascriptInterface
    fun native_bc_share_string(content: String) {
        handler.post {
            callback?.share(content)
        }
    }

    @JavascriptInterface
    fun native_bc_app_focus() {
        // AppFocusRunnable, RefreshHistoryRunnable and MinimizeRunnable have empty run bodies, so
        // these three calls have no effect.
        handler.post(AppFocusRunnable)
    }

    @JavascriptInterface
    fun native_bc_refresh_history() {
        handler.post(RefreshHistoryRunnable)
    }

    @JavascriptInterface
    fun native_bc_minimize_webview() {
        handler.post(MinimizeRunnable)
    }

    @JavascriptInterface
    fun native_bc_open_webview_overlay_with_url(params: String) {
        handler.post {
            // A missing url or params that are not JSON end in the outer catch, and the call is
            // dropped without notice.
            try {
                val json = JSONObject(params)
                val url = json.getString("url")
                val title = if (json.has("title")) json.getString("title") else null
                val options = if (json.has("options")) json.getString("options") else null
                var heightInPercent = 100
                try {
                    // getString also returns numbers as text, so 60 or "60" give 60, while a
                    // missing or non-integer value such as "abc" keeps the default of 100.
                    heightInPercent = json.getString("heightInPercent").toInt()
                } catch (ignored: Exception) {
                }
                val miniAppId = if (json.has("miniAppId")) json.getString("miniAppId") else null
                callback?.onOverlayWebView(url, title, heightInPercent, options, miniAppId)
            } catch (e: Exception) {
                //NOP
            }
        }
    }

    @JavascriptInterface
    fun native_bc_set_mini_app_tracking_id(id: String) {
        handler.post {
            callback?.setMiniAppId(id)
        }
    }
}
