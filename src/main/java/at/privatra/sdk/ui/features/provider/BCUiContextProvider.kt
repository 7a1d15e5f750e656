package at.privatra.sdk.ui.features.provider

import androidx.fragment.app.FragmentActivity

import java.io.Serializable

/**
 * Provider for handling requests based on an activity
 */
interface BCUiContextProvider : Serializable {

    /**
     * Getter for the current activity
     */
    val activity: FragmentActivity?
}
