package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.common.webview.BCUiWebNavigable

/**
 * The public type exposes only this API; the internal implementation is reached through
 * createInstance.
 */
abstract class BCUiVasWebViewFragment : BCUiBaseFragment(), BCUiWebNavigable {

    /**
     * May be called before the view exists; the implementation replays the URL later.
     */
    abstract fun load(url: String)
    abstract fun setCurrentCardId(cardId: String)

    /**
     * Methods to work with [BCUiVasWebViewFragment], e.g. to create an instance.
     */
    companion object {

        /**
         * Instantiate a new instance of [BCUiVasWebViewFragment].
         *
         * @param overlayWebViewOptions Options handed on to the overlay web view, may be null.
         * @param openedFromMainVas Whether the fragment is opened from the main VAS screen.
         * @return Instance of [BCUiVasWebViewFragment].
         */
        fun createInstance(overlayWebViewOptions: String?, openedFromMainVas: Boolean): BCUiVasWebViewFragment =
            BCUiVasWebViewFragmentImpl.createInstance(overlayWebViewOptions, openedFromMainVas)
    }
}
