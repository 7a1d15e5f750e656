/*
 * A WebViewClient that tracks load state and errors for the loaded page and intercepts mailto,
 * tel, HTTPS PDF and custom URLs. onPageStarted resets the error flag and shows loading. The error
 * overloads set errorOccurred through handleError. onPageFinished acts only when its URL matches
 * the view's URL, query ignored. It then hides loading and, without an error, fires the one-time
 * initial-load hook, clears history, reports the title and shows the view. A main-page 404 sets
 * skipNextPageStart, so the next onPageStarted returns early and the error flag stays set.
 */
package at.privatra.sdk.ui.features.common.webview

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import at.privatra.sdk.ui.business.models.BCUiNetworkError
import at.privatra.sdk.ui.features.webview.WebViewCallback
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.network.NetworkObserver

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import org.koin.core.inject

internal open class CommonWebViewClient(
    private val clearHistory: () -> Unit,
    private val loadUrl: (String) -> Unit,
    private val onInitialPageLoaded: (() -> Unit)? = null,
    private val goBack: () -> Unit,
    private val setVisibility: (Int) -> Unit,
    private val onTitleUpdated: ((String?) -> Unit)? = null
) : WebViewClient(), KoinComponent {

    companion object
    /**
     * Resolved lazily through Koin on first use in onPageStarted.
     */
    private val networkObserver: NetworkObserver by inject()

    var callback: CommonWebViewCallback? = null

    /**
     * Consulted only after the null, mailto, tel and PDF rules. Returning true marks the URL as
     * handled.
     */
    var customUrlLoading: ((String) -> Boolean)? = null

    /**
     * Starts at a count of 0, so await() returns at once. Each error handler swaps in a latch of 1
     * and counts it down before returning.
     */
    private var pageLoadLatch: CountDownLatch = CountDownLatch(0)
    private var skipNextPageStart: Boolean = false

    /**
     * compareAndSet lets onInitialPageLoaded fire at most once per client instance.
     */
    var isInitialPageLoaded = AtomicBoolean(false)

    /*
        onPageFinished seems to be called extra times if there are additional redirects (different URLs)
        because of that we wait until the page load latch is counted down to 0, which happens inside an onReceivedHttpError
        or onReceivedError to ensure that it is really finished loading
    */

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val loadedViewUrl = view?.url?.split("?")?.get(0)
        val returnedUrl = url?.split("?")?.get(0)

        if (loadedViewUrl == null || loadedViewUrl.equals("about:blank", true) ||
            loadedViewUrl != returnedUrl) return

        try {
            pageLoadLatch.await()
        } catch (e: InterruptedException) {
            // ignore
        }

        (callback as? WebViewCallback)?.onShowLoading(false)
        if (!errorOccurred && !url.equals("about:blank", true)) {
            if (isInitialPageLoaded.compareAndSet(false, true)) {
                onInitialPageLoaded?.invoke()
            }
            clearHistory()
            // view cannot be null here, because loadedViewUrl was non-null.
            onTitleUpdated?.invoke(view!!.title)
            setVisibility(View.VISIBLE)
        }
    }

    // after a 404 of the loaded page the following page start is skipped once
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        if (skipNextPageStart) {
            skipNextPageStart = false
            return
        }

        // When offline, the load is reported as a host-lookup error and no loading indicator is
        // shown.
        if (networkObserver.isNetworkConnected) {
            pageLoadLatch = CountDownLatch(0)

            errorOccurred = false
            (callback as? WebViewCallback)?.onShowLoading(true)
            url?.let {
                // Matches "mailto:" or "tel:" anywhere in the URL, query included.
                if (it.contains("mailto:")) {
                    callback?.loadMailto(it)
                } else if (it.contains("tel:")) {
                    callback?.loadPhone(it)
                }
            }
        } else {
            handleError(WebViewClient.ERROR_HOST_LOOKUP)
        }
    }

    private var errorOccurred = false
    /**
     * A 404 or host-lookup failure reports a network error. An unsupported scheme goes back after
     * 100 ms. Any other code only sets the flag, which still keeps the view hidden in
     * onPageFinished.
     */
    private fun handleError(errorCode: Int?) {
        errorOccurred = true
        when {
            errorCode == 404 || errorCode == WebViewClient.ERROR_HOST_LOOKUP -> callback?.onError(BCUiNetworkError)
            errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME -> Handler().postDelayed({ goBack() }, 100)
        }
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        pageLoadLatch = CountDownLatch(1)

        // Below M this deprecated overload handles errors. From M on, the request-based overload
        // does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handleError(errorCode)
        }

        pageLoadLatch.countDown()
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        pageLoadLatch = CountDownLatch(1)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val errorCode = errorResponse?.statusCode

            // Only a 404 whose request URL equals the view's URL counts. 404s for subresources are
            // ignored.
            if (errorCode == 404 && view?.url == request?.url?.toString()) {
                skipNextPageStart = true
                handleError(errorCode)
            }
        }
        pageLoadLatch.countDown()

        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Order matters: null URL, mailto, tel, HTTPS PDF, custom handler, then the default
        // behaviour.
        return when {
            url == null -> {
                callback?.onError(BCUiNetworkError)
                return true
            }
            url.contains("mailto:") -> {
                callback?.loadMailto(url)
                return true
            }
            url.contains("tel:") -> {
                callback?.loadPhone(url)
                return true
            }
            url.endsWith(".pdf") and url.startsWith("https://") -> {
                loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + url)
                true
            }
            customUrlLoading != null && customUrlLoading!!.invoke(url) -> {
                true
            }
            else -> super.shouldOverrideUrlLoading(view, url)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        pageLoadLatch = CountDownLatch(1)

        // only errors of the loaded page itself (or of about:blank) are handled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val loadedViewUrl = view?.url?.split("?")?.get(0)
            // Errors count only when the view shows about:blank or the request URL matches the
            // view's URL, with queries ignored.
            if (loadedViewUrl != null && (loadedViewUrl.equals("about:blank", true) ||
                        loadedViewUrl == request?.url?.toString()?.split("?")?.get(0))
            ) {
                handleError(error?.errorCode)
            }
        }

        pageLoadLatch.countDown()
    }
}
