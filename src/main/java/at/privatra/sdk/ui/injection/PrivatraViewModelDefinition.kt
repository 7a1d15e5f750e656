/*
 * Creates the Privatra view model for Koin from the caller's saved-state handle, the Android
 * context and seven dependencies from the scope. These include the settings and card providers,
 * which no other definition here requests.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the Privatra view model, which has the widest dependency set of these
 * definitions.
 */
internal object PrivatraViewModelDefinition : (Scope, DefinitionParameters) -> BCUiPrivatraViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiPrivatraViewModel {
        // The saved-state handle must be the first definition parameter; this destructuring reads
        // only that first slot.
        val (savedStateHandle: SavedStateHandle) = parameters
        // Arguments are positional and must follow the view model's constructor order; the scope
        // resolves each one as it is evaluated, top to bottom.
        return BCUiPrivatraViewModel(
            savedStateHandle,
            scope.androidContext(),
            scope.get<CardRepository>(),
            scope.get<NotificationRepository>(),
            scope.get<SettingsRepository>(),
            scope.get<PinRepository>(),
            scope.get<BCUiSettingsProvider>(),
            scope.get<BCUiCardProvider>(),
            scope.get<OnboardingService>(),
        )
    }
}
