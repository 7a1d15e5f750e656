/*
 * Registers the SDK's view-level services in a Koin module, each built by a private function
 * object that Koin invokes with the resolving scope and the caller's definition parameters. The
 * navigation, message and permission services are factories bound to a Fragment passed as the
 * first parameter, so a new instance is made on every request. All the others are singles, built
 * once on first resolution and then shared, taking the Android context and repositories from the
 * scope. The onboarding service resolves the progress service single, so both use the same
 * progress instance.
 */
package at.privatra.sdk.ui.injection

import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceService
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserverImpl
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService
import at.privatra.sdk.ui.presentation.viewservices.location.LocationServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.message.MessageServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.network.NetworkObserver
import at.privatra.sdk.ui.presentation.viewservices.network.NetworkObserverImpl
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressServiceImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Factory entries give each caller its own instance tied to that caller's Fragment, while single
 * entries hold one shared instance for the whole Koin container.
 */
internal val servicesModule = module {
    // Callers must pass their Fragment as the first definition parameter when resolving this and
    // the next two services; otherwise the object throws.
    factory<NavigationService>(definition = NavigationServiceFactory)
    factory<MessageService>(definition = MessageServiceFactory)
    factory<PermissionService>(definition = PermissionServiceFactory)
    single<ProgressService>(definition = ProgressServiceFactory)
    single<NotificationService>(definition = NotificationServiceFactory)
    single<LifecycleObserver>(definition = LifecycleObserverFactory)
    single<NetworkObserver>(definition = NetworkObserverFactory)
    single<LocationService>(definition = LocationServiceFactory)
    single<DeviceService>(definition = DeviceServiceFactory)
    single<OnboardingService>(definition = OnboardingServiceFactory)
}

private object NavigationServiceFactory : (Scope, DefinitionParameters) -> NavigationService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NavigationService {
        // The first parameter is read as Any so any type can reach the type check; only a Fragment
        // (or subclass) yields a service.
        return when (val target = parameters.component1<Any>()) {
            is Fragment -> {
                // The navigation service combines the Fragment with the ProviderRepository
                // resolved from the same scope.
                NavigationServiceImpl(
                    target,
                    scope.get<ProviderRepository>()
                )
            }
            else -> {
                // The message embeds the runtime class of the wrong argument, so passing an
                // Activity names that Activity class in the exception.
                throw IllegalArgumentException("NavigationService not providable for class ${target::class.java}")
            }
        }

    }
}

private object MessageServiceFactory : (Scope, DefinitionParameters) -> MessageService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MessageService {
        // Same Fragment-only rule as the navigation factory, but with no repository dependency.
        return when (val target = parameters.component1<Any>()) {
            is Fragment -> {
                MessageServiceImpl(
                    target
                )
            }
            else -> {
                throw IllegalArgumentException("MessageService not providable for class ${target::class.java}")
            }
        }

    }
}

private object PermissionServiceFactory : (Scope, DefinitionParameters) -> PermissionService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PermissionService {
        // Same Fragment-only check as the factories above; the permission service receives only
        // the Fragment.
        return when (val target = parameters.component1<Any>()) {
            is Fragment -> {
                PermissionServiceImpl(
                    target
                )
            }
            else -> {
                throw IllegalArgumentException("PermissionService not providable for class ${target::class.java}")
            }
        }

    }
}

private object ProgressServiceFactory : (Scope, DefinitionParameters) -> ProgressService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProgressService {
        // As a single, the service keeps the ProviderRepository instance resolved at its first
        // creation.
        return ProgressServiceImpl(
            scope.get<ProviderRepository>()
        )
    }
}

private object NotificationServiceFactory : (Scope, DefinitionParameters) -> NotificationService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NotificationService {
        // Definition parameters are ignored here and in every later single, so values passed by
        // callers have no effect on these services.
        return NotificationServiceImpl()
    }
}

private object LifecycleObserverFactory : (Scope, DefinitionParameters) -> LifecycleObserver {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LifecycleObserver {
        // The observer is attached to the process-wide lifecycle, so it follows the whole app
        // rather than one screen; being a single, it is registered only once.
        val observer = LifecycleObserverImpl()
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
        return observer
    }
}

private object NetworkObserverFactory : (Scope, DefinitionParameters) -> NetworkObserver {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NetworkObserver {
        // androidContext() needs Koin to have been started with an Android context, or resolution
        // fails.
        return NetworkObserverImpl(
            context = scope.androidContext()
        )
    }
}

private object LocationServiceFactory : (Scope, DefinitionParameters) -> LocationService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LocationService {
        // Like the network observer, this gets the context registered at Koin start, not a
        // Fragment's context.
        return LocationServiceImpl(
            context = scope.androidContext()
        )
    }
}

private object DeviceServiceFactory : (Scope, DefinitionParameters) -> DeviceService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DeviceService {
        // UserRepository must also be defined in a loaded module, or creating this single fails.
        return DeviceServiceImpl(
            context = scope.androidContext(),
            userRepository = scope.get<UserRepository>()
        )
    }
}

private object OnboardingServiceFactory : (Scope, DefinitionParameters) -> OnboardingService {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OnboardingService {
        // Five dependencies are resolved here; any missing definition makes the first onboarding
        // request fail, and the progress service is the shared single from this module.
        return OnboardingServiceImpl(
            context = scope.androidContext(),
            notificationRepository = scope.get<NotificationRepository>(),
            providerRepository = scope.get<ProviderRepository>(),
            cardRepository = scope.get<CardRepository>(),
            progressService = scope.get<ProgressService>()
        )
    }
}
