/*
 * Supplies the SDK's own loading fragment, built for the requested dark or light style.
 */
package at.privatra.sdk.ui.features.provider

import androidx.fragment.app.Fragment

import at.privatra.sdk.ui.features.loader.BCUiLoadingFragment

class BCUiLoadingViewProviderImpl : BCUiLoadingViewProvider {
    override fun getLoadingView(style: BCUiLoadingIndicatorStyle): Fragment? {
        return BCUiLoadingFragment.createInstance(style)
    }
}
