/*
 * Lets the embedding screen handle mailto and tel links, load errors, title changes,
 * external-browser and close requests.
 */
package at.privatra.sdk.ui.features.common.webview

import at.privatra.sdk.ui.business.models.BCUiError

interface CommonWebViewCallback {
    fun loadExternalBrowser(url: String)
    fun loadMailto(url: String)
    fun loadPhone(url: String)
    fun onError(errorType: BCUiError)
    fun onClose()
    fun onTitleUpdated(title: String)
}
