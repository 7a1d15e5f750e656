/*
 * Creates the Bluebuy view model for Koin as a stateless function object: the saved-state handle
 * comes from the caller's parameters, and every other constructor argument comes from the scope.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BluebuyViewModelDefinition : (Scope, DefinitionParameters) -> BCUiBluebuyViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiBluebuyViewModel {
        // Destructuring reads the first definition parameter as a SavedStateHandle, so whoever
        // requests this view model must pass that handle first.
        val (savedStateHandle: SavedStateHandle) = parameters
        return BCUiBluebuyViewModel(
            savedStateHandle,
            scope.androidContext(),
            scope.get<CardRepository>(),
            scope.get<NotificationRepository>(),
            scope.get<BlueBuyRepository>(),
            scope.get<ProviderRepository>(),
        )
    }
}
