/*
 * Creates the web view view model for Koin from the caller's saved-state handle and the settings,
 * notification and provider repositories taken from the scope.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.webview.BCUiWebViewViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WebViewViewModelDefinition : (Scope, DefinitionParameters) -> BCUiWebViewViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiWebViewViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        // This definition takes no Android context, so it does not depend on Koin having been
        // started with one.
        return BCUiWebViewViewModel(
            savedStateHandle,
            scope.get<SettingsRepository>(),
            scope.get<NotificationRepository>(),
            scope.get<ProviderRepository>(),
        )
    }
}
