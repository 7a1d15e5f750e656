/*
 * A WebView that starts invisible and is shown only after its client reports a page that finished
 * without an error. The constructor sets up cookies, JavaScript, storage, caching, multiple
 * windows and geolocation, then attaches a CommonWebChromeClient and a CommonWebViewClient. The
 * client is handed lambdas back into this view for clearing history, loading, going back and
 * changing visibility, so it can drive navigation. History is cleared only once per explicit
 * load(): load() raises a flag and the next clearHistory() call consumes it. Setting callback
 * passes the same callback on to both clients.
 */
package at.privatra.sdk.ui.features.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

import at.privatra.sdk.core.network.BCNetworkUtil
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager

@SuppressLint("SetJavaScriptEnabled")
internal open class CommonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Receives a reference to load, so URLs it opens through that reference get the 200 ms delay
     * and the history-clearing flag.
     */
    private val chromeClient = CommonWebChromeClient(::load)
    /**
     * Visibility changes are posted to the view's message queue. A null title reaches the callback
     * as "". onInitialPageLoaded is read when the lambda runs, so a handler assigned after
     * construction still fires.
     */
    private var webViewClient: CommonWebViewClient = CommonWebViewClient(
        clearHistory = ::clearHistory,
        loadUrl = ::loadUrl,
        onInitialPageLoaded = { onInitialPageLoaded?.invoke() },
        goBack = ::goBack,
        setVisibility = { post { visibility = it } },
        onTitleUpdated = { callback?.onTitleUpdated(it ?: "")}
    )

    /**
     * The setter copies the callback into both clients. Events raised before it is assigned reach
     * no callback.
     */
    open var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            chromeClient.callback = callback
            webViewClient.callback = callback
        }

    /**
     * Raised by load() and consumed by the next clearHistory() call.
     */
    private var shouldClearHistory = false

    open var onInitialPageLoaded: (() -> Unit)? = null

    init {
        // Becomes VISIBLE only through the client's setVisibility, after an error-free finished
        // page.
        visibility = View.INVISIBLE
        try {
            if (BCTokenManager.Instance.get().environment == BCTokenManager.Environment.STAGING) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (e: BCTokenException) {
            // environment unknown, debugging stays disabled
        }
        CookieManager.getInstance().setAcceptCookie(true)
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.domStorageEnabled = true
        settings.setAppCachePath(context.applicationContext.cacheDir.absolutePath)
        settings.setAppCacheEnabled(true)
        settings.databaseEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        // The cache mode is chosen once, at construction, from the network state at that moment.
        updateCacheMode()
        webChromeClient = chromeClient
        setWebViewClient(webViewClient)
        installTouchListener()
    }

    private fun updateCacheMode() {
        // Offline or on a bad network, cached pages are served even when stale. Otherwise normal
        // cache rules apply.
        settings.cacheMode = if (BCNetworkUtil.isNetworkConnected(context) && !BCNetworkUtil.isBadNetwork(context)
        ) {
            WebSettings.LOAD_DEFAULT
        } else {
            WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun installTouchListener() {
        setOnTouchListener(ParentTouchListener)
    }

    /**
     * The client calls this after every finished page, but only the first call after load() clears
     * anything. For example, after load(A) followed by a link to B, B's finish does nothing, so
     * the user can still go back to A.
     */
    override fun clearHistory() {
        if (shouldClearHistory) {
            shouldClearHistory = false
            super.clearHistory()
        }
    }

    fun isInitialPageLoaded(): Boolean {
        return webViewClient.isInitialPageLoaded.get()
    }

    fun load(url: String) {
        // The flag is set inside the same delayed runnable as loadUrl, so it belongs to this load.
        postDelayed({
            shouldClearHistory = true // history is cleared only after an explicit load
            loadUrl(url)
        }, 200)
    }

    /**
     * Returns false when there is no history, so the caller can fall back to some other action.
     */
    fun navigateBack(): Boolean {
        val canGoBack = canGoBack()
        if (canGoBack) goBack()

        return canGoBack
    }

    fun setUserAgent(userAgent: String) {
        settings.userAgentString = userAgent
    }
}
