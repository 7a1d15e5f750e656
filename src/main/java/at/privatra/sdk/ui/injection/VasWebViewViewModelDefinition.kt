/*
 * Creates the VAS web view view model for Koin from the caller's saved-state handle plus the
 * settings and notification repositories, the device service and the provider repository, all
 * resolved from the scope.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewViewModel
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VasWebViewViewModelDefinition : (Scope, DefinitionParameters) -> BCUiVasWebViewViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiVasWebViewViewModel {
        // The handle must come first among the caller's parameters; it is the only value not
        // resolved from the scope.
        val (savedStateHandle: SavedStateHandle) = parameters
        return BCUiVasWebViewViewModel(
            savedStateHandle,
            scope.get<SettingsRepository>(),
            scope.get<NotificationRepository>(),
            scope.get<DeviceService>(),
            scope.get<ProviderRepository>(),
        )
    }
}
