/*
 * Declares the public entry point of the UI: callers get an instance through the companion
 * factory, which hands off to the concrete implementation. Subclasses must supply back handling.
 */
package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler

/**
 * The UI fragment
 */
abstract class BCUiPrivatraFragment : BCUiNavigationHandler() {
    companion object {
        /**
         * Create a new instance of the fragment
         */
        fun createInstance(additionalSettingItems: List<BCCardMenuSectionItem>? = null): BCUiPrivatraFragment {
            return BCUiPrivatraFragmentImpl.createInstance(additionalSettingItems)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The Boolean reports whether the press was handled; the implementation shown always returns
     * true.
     */
    abstract fun onBackPressed(): Boolean
}
