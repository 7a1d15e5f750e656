/*
 * Creates the tutorial page view model for Koin; it needs only the saved-state handle passed by
 * the caller and resolves nothing from the scope.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.features.tutorial.page.TutorialPageViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TutorialPageViewModelDefinition : (Scope, DefinitionParameters) -> TutorialPageViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TutorialPageViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        return TutorialPageViewModel(
            savedStateHandle,
        )
    }
}
