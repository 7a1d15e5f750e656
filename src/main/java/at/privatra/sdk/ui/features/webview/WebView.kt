/*
 * Combines a CommonWebView subclass with a URL-routing WebViewClient and a JavaScript bridge that
 * page scripts reach under the name "privatra". Setting callback passes one listener to the
 * superclass, the client and the bridge, so all of them report to the same place.
 */
package at.privatra.sdk.ui.features.webview

import android.content.Context
import android.util.AttributeSet
import at.privatra.sdk.ui.features.common.webview.CommonWebView
import at.privatra.sdk.ui.features.common.webview.CommonWebViewCallback

internal class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : CommonWebView(context, attrs, defStyleAttr) {

    private val jsBridge = WebViewJSBridge { this.clearHistory() }

    @Suppress("MemberVisibilityCanBePrivate")
    var webViewClient: WebViewClient = WebViewClient(
            { this.clearHistory() },
            { s -> this.loadUrl(s) },
            { this.goBack() },
            { v -> this.post { this.visibility = v } },
            { s ->  callback?.onTitleUpdated(s ?: "") }
    )

    private var callback3: CommonWebViewCallback? = null
    override var callback: CommonWebViewCallback?
        get() = callback3
        set(value) {
            callback3 = value
            super.callback = value
            webViewClient.callback = value
            // The bridge gets null unless the new callback implements WebViewCallback.
            jsBridge.callback = callback as? WebViewCallback
        }

    init {
        addJavascriptInterface(jsBridge, "privatra")
        super.setWebViewClient(webViewClient)
    }
}
