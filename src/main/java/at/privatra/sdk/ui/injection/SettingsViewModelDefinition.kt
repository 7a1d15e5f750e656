/*
 * Creates the settings view model for Koin from the caller's saved-state handle, the Android
 * context, and the notification, provider and settings repositories resolved from the scope.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsViewModelDefinition : (Scope, DefinitionParameters) -> BCUiSettingsViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiSettingsViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        // Each dependency is looked up at creation, so every repository type listed must already
        // be registered when the view model is first requested.
        return BCUiSettingsViewModel(
            savedStateHandle,
            scope.androidContext(),
            scope.get<NotificationRepository>(),
            scope.get<ProviderRepository>(),
            scope.get<SettingsRepository>(),
        )
    }
}
