package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.common.webview.BCUiWebNavigable

abstract class BCUiWebViewFragment() : BCUiBaseFragment(), BCUiWebNavigable {

  companion object {

    /**
     * Always hands out the Impl subclass.
     */
    fun createInstance(): BCUiWebViewFragment {
      return BCUiWebViewFragmentImpl.createInstance()
    }
  }

  /** Possible to disable the ProgressBar / ActivityLoader indicator on loading the WebView. */
  var isProgressBarEnabled: Boolean = true

  abstract fun load(url: String)
}
