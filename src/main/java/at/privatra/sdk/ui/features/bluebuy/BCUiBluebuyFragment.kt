package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler

/**
 * The Bluebuy fragment.
 *
 * Hint: use the companion object createInstance for creating a fragment instead of creating a
 * implementation instance yourself.
 *
 * Attach like that:
 * <pre>
 * fun showBluebuy(vendingMachineSsid: String) {
 *      val fragment = BCUiBluebuyFragment.createInstance(vendingMachineSsid)
 *      supportFragmentManager.beginTransaction()
 *              .replace(R.id.content, fragment)
 *              .addToBackStack(null)
 *              .commit()
 * }
 * </pre>
 */
abstract class BCUiBluebuyFragment : BCUiNavigationHandler() {

    companion object {
        /**
         * A null SSID is allowed and reaches the view model's initialize as null. Returns the
         * internal implementation, which callers outside the module cannot build themselves.
         */
        fun createInstance(vendingMachineSsid: String? = null): BCUiBluebuyFragment {
            return BCUiBluebuyFragmentImpl.createInstance(vendingMachineSsid)
        }
    }
}
