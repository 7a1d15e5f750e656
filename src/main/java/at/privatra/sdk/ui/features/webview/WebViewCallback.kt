/*
 * Extends the shared web view callback with resume permission, loading and progress reports, and a
 * location-permission request.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.features.common.webview.CommonWebViewCallback

interface WebViewCallback : CommonWebViewCallback {

    fun onAllowResume(isResumeAllowed: Boolean)

    fun onShowLoading(isLoading: Boolean)

    fun onLoadingProgressChanged(progress: Int)

    fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit)

}
