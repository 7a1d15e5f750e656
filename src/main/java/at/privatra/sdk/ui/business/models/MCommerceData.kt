/*
 * Parses an mCommerce request from a URI's query parameters and later returns control to the
 * calling app by opening its x-success, x-error or x-cancel callback URI. All fields are read once
 * in init. requestType uses the code parameter to tell a barcode request from a payment request.
 * Each finish method builds its URI from the matching stored callback and starts an ACTION_VIEW
 * intent.
 */
package at.privatra.sdk.ui.business.models

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import at.privatra.sdk.token.BCTokenException

/**
 * A class to describe the mCommerce data read from a URL scheme.
 */
class MCommerceData(urlScheme: Uri) {
    val code: String?
    val token: String?
    val merchant: String?
    val displayName: String?
    val price: String?
    val currencyCode: String?
    val xSuccess: String?
    val xError: String?
    val xCancel: String?

    enum class RequestType {
        BARCODE_REQUEST,
        PAYMENT_REQUEST
    }

    init {
        // A parameter that is missing from the URI leaves its field null.
        code = urlScheme.getQueryParameter("code")
        token = urlScheme.getQueryParameter("mcomToken")
        merchant = urlScheme.getQueryParameter("merchant")
        displayName = urlScheme.getQueryParameter("displayName")
        price = urlScheme.getQueryParameter("price")
        currencyCode = urlScheme.getQueryParameter("currency")
        xSuccess = urlScheme.getQueryParameter("x-success")
        xError = urlScheme.getQueryParameter("x-error")
        xCancel = urlScheme.getQueryParameter("x-cancel")
    }

    private fun launchUri(activity: Activity, uri: Uri?) {
        // Without a callback URI no activity is started, so the calling app is not opened again.
        if (uri != null) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    fun finishWithCancel(activity: Activity) {
        launchUri(activity, if (xCancel != null) Uri.parse("" + xCancel) else null)
    }

    fun finishWithError(activity: Activity, error: BCTokenException) {
        var uri: Uri? = null
        if (xError != null) {
            val builder = StringBuilder(xError)
            // The exception message is sent as the errorCode value; with a null message, the bare
            // xError URI is opened.
            if (error.message != null) {
                builder.append("?errorCode=")
                builder.append(error.message)
            }
            uri = Uri.parse("" + builder.toString())
        }
        launchUri(activity, uri)
    }

    fun finishWithSuccess(activity: Activity, token: String, barcode: String) {
        var uri: Uri? = null
        if (xSuccess != null) {
            val builder = StringBuilder(xSuccess)
            if (!TextUtils.isEmpty(token)) {
                builder.append("?")
                builder.append("token=")
                builder.append(token)
            }
            if (!TextUtils.isEmpty(barcode)) {
                // '&' is used only when a token was already added. Token "t1" with barcode "b1"
                // gives "?token=t1&barcode=b1", and an empty token gives "?barcode=b1".
                builder.append(if (!TextUtils.isEmpty(token)) "&" else "?")
                builder.append("barcode=")
                builder.append(barcode)
            }
            uri = Uri.parse("" + builder.toString())
        }
        launchUri(activity, uri)
    }

    val requestType: RequestType
        get() = if (code == null || code.isBlank()) {
            RequestType.BARCODE_REQUEST
        } else RequestType.PAYMENT_REQUEST

    companion object {
        /**
         * Every read of ERROR_NO_ACTIVE_CARD returns this one shared instance.
         */
        private val noActiveCardError = BCTokenException("NO_ACTIVE_CARD")

        val ERROR_NO_ACTIVE_CARD: BCTokenException
            get() = noActiveCardError
    }
}
