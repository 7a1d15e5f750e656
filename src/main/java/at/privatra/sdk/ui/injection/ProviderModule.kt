/*
 * Registers the three public UI providers as Koin singletons, each built from repositories and
 * services resolved from the same container. defineProviders adds to the module it is given and
 * returns that module, so it is called while the module is being defined.
 */
package at.privatra.sdk.ui.injection

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiCardProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object ProviderModule {
    fun defineProviders(koinModule: Module) = koinModule.apply {

        // Needs androidContext(), so the first lookup fails unless a context was attached to the
        // application beforehand.
        single<BCUiSettingsProvider> {
            BCUiSettingsProviderImpl(
                androidContext(),
                get<NotificationRepository>(),
                get<UserRepository>(),
                get<PinRepository>(),
                get<LifecycleObserver>()
            )
        }
        single<BCUiLoadingViewProvider> { BCUiLoadingViewProviderImpl() }
        // Built on first request and then shared; it depends only on the card repository.
        single<BCUiCardProvider> {
            BCUiCardProviderImpl(
                get<CardRepository>()
            )
        }
    }
}
