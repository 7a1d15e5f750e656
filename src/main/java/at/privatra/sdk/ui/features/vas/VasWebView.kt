/*
 * Extends the common web view with the VAS page's JavaScript API. It exposes a JS bridge as
 * window.privatra and pushes card id, location, overlay options, loyalty data and canPay into the
 * page through javascript: URLs. Each value is held in a field until the initial page has loaded,
 * then injected once and cleared, so values set earlier are flushed by onInitialPageLoaded.
 * Setting callback passes it on to both the parent and the bridge.
 */
package at.privatra.sdk.ui.features.vas

import android.content.Context
import android.location.Location
import android.util.AttributeSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import at.privatra.sdk.ui.features.common.webview.CommonWebView
import at.privatra.sdk.ui.features.common.webview.CommonWebViewCallback

internal class VasWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CommonWebView(context, attrs, defStyleAttr) {

    /**
     * Pending values: each is held only until the page can receive it and is cleared once sent.
     */
    private var location: Location? = null

    private var currentCardId: String? = null

    private var overlayWebViewOptions: String? = null

    private var loyaltyData: String? = null

    private var canPay: Boolean? = null

    /**
     * The bridge reports loyalty data and canPay back here; they are injected at once if the page
     * has loaded, or else kept for onInitialPageLoaded.
     */
    private val jsBridge = VasWebViewJSBridge(
        onLoyaltyData = {
            loyaltyData = it
            if (isInitialPageLoaded()) {
                loyaltyData?.let { data -> runJavascript("set_loyalty_data(${JSONObject.quote(data)})") }
                loyaltyData = null
            }
        },
        onCanPay = {
            canPay = it
            if (isInitialPageLoaded()) {
                canPay?.let { c -> runJavascript("switch_privatra_card(\"$c\")") }
                canPay = null
            }
        }
    )

    override var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            // The bridge gets the callback only when it is a VasWebViewCallback, or else null, so
            // page requests are then ignored.
            super.callback = this.callback
            jsBridge.callback = this.callback as? VasWebViewCallback
        }

    init {
        // Exposed to page scripts as window.privatra.
        addJavascriptInterface(jsBridge, "privatra")
    }

    private fun runJavascript(jsBlock: String) = loadUrl("javascript:$jsBlock;")

    /**
     * Turns text into a JS literal, or null when it is not valid JSON: {"a":1} stays an object
     * literal, 42 stays 42, and a JSON string is quoted again for JS.
     */
    private fun toJsonLiteral(text: String): String? = try {
        when (val value = JSONTokener(text).nextValue()) {
            is JSONObject, is JSONArray -> value.toString()
            is String -> JSONObject.quote(value)
            else -> value?.toString()
        }
    } catch (e: JSONException) {
        null
    }

    /**
     * Set the current Privatra card id
     */
    fun setCurrentCardId(cardId: String) {
        currentCardId = cardId
        sendCurrentCardId()
    }

    /**
     * Set the current location
     */
    fun setLocation(location: Location) {
        this.location = location
        sendLocation()
    }

    /**
     * Set the overlay web view options
     */
    fun setOverlayWebViewOptions(overlayWebViewOptions: String) {
        this.overlayWebViewOptions = overlayWebViewOptions
        sendOverlayParams()
    }

    /**
     * Flushes everything set before load. canPay is sent after the card id, so its
     * switch_privatra_card call comes last.
     */
    override var onInitialPageLoaded: (() -> Unit)? = {
        sendCurrentCardId()
        if (isInitialPageLoaded()) {
            // The value is quoted, so a bridge-supplied "null" reaches the page as the string
            // "null".
            loyaltyData?.let { data -> runJavascript("set_loyalty_data(${JSONObject.quote(data)})") }
            loyaltyData = null
        }
        sendOverlayParams()
        sendLocation()
        if (isInitialPageLoaded()) {
            // canPay is converted to the text "true" or "false" and passed as a quoted string.
            canPay?.let { c -> runJavascript("switch_privatra_card(\"$c\")") }
            canPay = null
        }
    }

    private fun sendCurrentCardId() {
        // Before the page has loaded nothing is sent or cleared, so the latest value waits for the
        // flush.
        if (isInitialPageLoaded()) {
            currentCardId?.let { runJavascript("switch_privatra_card(${JSONObject.quote(it)})") }
            currentCardId = null
        }
    }

    private fun sendOverlayParams() {
        if (isInitialPageLoaded()) {
            // Options that are not valid JSON inject nothing but are still cleared.
            overlayWebViewOptions?.let { toJsonLiteral(it) }?.let {
                runJavascript("window.get_overlay_params = function() { return $it; }")
            }
            overlayWebViewOptions = null
        }
    }

    private fun sendLocation() {
        if (isInitialPageLoaded()) {
            location?.let {
                // Latitude and longitude are passed as quoted decimal strings.
                runJavascript("externalSetLocation(\"${it.latitude}\", \"${it.longitude}\")")
            }
            location = null
        }
    }
}
