package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.token.BCCardMenuSectionItem
import java.io.Serializable

/**
 * Provides the app's own list of settings sections.
 */
public interface BCUiSettingsProvider : Serializable {
    /**
     * Implementations must be serializable, because the interface extends Serializable.
     */
    public val customSettings: List<BCCardMenuSectionItem>
}
