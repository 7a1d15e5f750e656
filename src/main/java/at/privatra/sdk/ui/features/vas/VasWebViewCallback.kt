/*
 * Defines what the VAS page may ask of the native host, such as location, sound, vibration,
 * payment, scanning, onboarding, sharing, overlays and navigation, plus loyaltyData and canPay,
 * which the page reads back.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.features.common.webview.CommonWebViewCallback

internal interface VasWebViewCallback : CommonWebViewCallback {

    fun onRequestLocation()

    fun onVibrate()

    fun onSound(soundFileName: String)

    val loyaltyData: String?

    val canPay: Boolean

    fun onPayment(paymentParams: String)

    fun onScanner()

    fun onOnboarding()

    fun share(content: String)

    fun onOverlayWebView(
        url: String,
        title: String?,
        heightInPercent: Int,
        options: String?,
        miniAppId: String?
    )

    fun onLoad(url: String)

    fun setMiniAppId(id: String)
}
