/*
 * Creates the tutorial view model for Koin from the caller's saved-state handle and the
 * notification and card repositories; no Android context is passed.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TutorialViewModelDefinition : (Scope, DefinitionParameters) -> BCUiTutorialViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiTutorialViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        // The argument order follows the constructor; since the two repositories are different
        // types, swapping them would not compile.
        return BCUiTutorialViewModel(
            savedStateHandle,
            scope.get<NotificationRepository>(),
            scope.get<CardRepository>(),
        )
    }
}
