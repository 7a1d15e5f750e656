/*
 * Creates the PIN view model for Koin from the caller's saved-state handle, plus an Application
 * and four repositories resolved from the scope.
 */
package at.privatra.sdk.ui.injection

import android.app.Application

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.features.pin.BCUiPinViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PinViewModelDefinition : (Scope, DefinitionParameters) -> BCUiPinViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiPinViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        // Unlike the definitions that call androidContext(), this one resolves Application by
        // type, so a definition for Application itself must be resolvable in the scope.
        return BCUiPinViewModel(
            savedStateHandle,
            scope.get<Application>(),
            scope.get<PinRepository>(),
            scope.get<NotificationRepository>(),
            scope.get<CardRepository>(),
            scope.get<UserRepository>(),
        )
    }
}
