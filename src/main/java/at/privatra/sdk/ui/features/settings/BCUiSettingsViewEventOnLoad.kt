package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.ui.business.notification.BCUiEventType

/**
 * The [BCUiSettingsViewEventOnLoad] is used to pass the selected
 * card menu item information.
 */
internal class BCUiSettingsViewEventOnLoad(

    /**
     * The title is used to identify the event before
     * it gets processed in the host activity.
     */
    val title: String,

    /**
     * Property to pass the selected
     * settings item URL.
     */
    val url: String

) : BCUiSettingsViewEvent(BCUiEventType.ALL)
