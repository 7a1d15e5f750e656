/*
 * Creates the welcome view model for Koin from the caller's saved-state handle and the settings
 * repository, the smallest dependency set here after the tutorial page.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WelcomeViewModelDefinition : (Scope, DefinitionParameters) -> BCUiWelcomeViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiWelcomeViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        return BCUiWelcomeViewModel(
            savedStateHandle,
            scope.get<SettingsRepository>(),
        )
    }
}
