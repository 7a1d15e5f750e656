/*
 * Creates the payment view model for Koin. It pairs the caller's saved-state handle with the
 * Android context and six dependencies from the scope: the card, notification, provider, settings
 * and PIN repositories and the onboarding service.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewModel
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaymentViewModelDefinition : (Scope, DefinitionParameters) -> BCUiPaymentViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiPaymentViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        // Each scope.get call resolves while the view model is being built, so every listed type
        // must be registered in the scope by then.
        return BCUiPaymentViewModel(
            savedStateHandle,
            scope.androidContext(),
            scope.get<CardRepository>(),
            scope.get<NotificationRepository>(),
            scope.get<ProviderRepository>(),
            scope.get<SettingsRepository>(),
            scope.get<PinRepository>(),
            scope.get<OnboardingService>(),
        )
    }
}
