/*
 * Exposes the settings repository, resolved lazily from the SDK's own Koin container.
 */
package at.privatra.sdk.ui.injection

import at.privatra.sdk.ui.business.settings.SettingsRepository
import org.koin.core.inject

internal object DependencyProvider : KoinComponent {

    val settingsRepository: SettingsRepository by inject()
}
