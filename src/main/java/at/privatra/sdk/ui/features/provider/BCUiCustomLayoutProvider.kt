package at.privatra.sdk.ui.features.provider

import androidx.fragment.app.Fragment

import java.io.Serializable

/**
 * Provider for custom layout on the merchant ui
 */
interface BCUiCustomLayoutProvider : Serializable {

    /**
     * Get the custom header for the merchant view
     */
    val customHeader: Fragment?

    /**
     * Get the custom footer for the merchant view
     */
    val customFooter: Fragment?
}
