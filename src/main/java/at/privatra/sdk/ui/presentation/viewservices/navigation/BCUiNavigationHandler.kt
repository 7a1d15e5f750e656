package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.features.base.BCUiBaseFragment

/**
 * Abstract class used for navigation handling of different components
 */
abstract class BCUiNavigationHandler : BCUiBaseFragment() {
    /**
     * CONTAINER unless a subclass overrides this or a caller reassigns it.
     */
    open var mode = Mode.CONTAINER

    enum class Mode {
        CONTAINER,
        OVERLAY
    }
}
