package at.privatra.sdk.ui.features.provider

import androidx.fragment.app.Fragment

import java.io.Serializable

/**
 * Provider for displaying an overlay or fragment, when the content is loading.
 */
interface BCUiLoadingViewProvider : Serializable {

    /**
     * Create a loading fragment, to be shown by the service layer, if the content is loading.
     */
    fun getLoadingView(style: BCUiLoadingIndicatorStyle): Fragment?
}
