/*
 * Receives a location emission, casts it to Location and hands it to the VasWebView in the
 * fragment's current view.
 */
package at.privatra.sdk.ui.features.vas

import android.location.Location

import at.privatra.sdk.ui.R

import io.reactivex.functions.Consumer

internal class VasWebViewLocationConsumer(
  private val fragment: BCUiVasWebViewFragmentImpl
) : Consumer<Any> {
  override fun accept(location: Any) {
    val webView = fragment.requireView().findViewById<VasWebView>(R.id.webView)
    webView.setLocation(location as Location)
  }
}
