/*
 * Registers ten singletons in a Koin module's root scope: shared preferences, the token and
 * Bluetooth managers, and seven repositories. invoke hands the module to registerDefinitions,
 * which builds one BeanDefinition per type and then saves them all into module.rootScope. Each
 * definition points at a private Function2 object that Koin calls to create the instance.
 * Repository factories pull their dependencies back out of the same scope with get(). Every
 * dependency they ask for must therefore be registered here or elsewhere in that scope.
 */
package at.privatra.sdk.ui.injection

import android.content.Context
import android.content.SharedPreferences
import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepositoryImpl
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.notification.NotificationRepositoryImpl
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.pin.PinRepositoryImpl
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.provider.ProviderRepositoryImpl
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.settings.SettingsRepositoryImpl
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.business.user.UserRepositoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Koin module body that registers the UI SDK's singletons in the module's root scope.
internal object UiModule : Function1<Module, Unit> {

    /**
     * Function1<Module, Unit> has the same shape as the Module.() -> Unit lambda that Koin's
     * module builder takes, so this object can be passed where that lambda is expected.
     */
    override fun invoke(module: Module) {
        registerDefinitions(module)
    }

    /**
     * Every definition uses the root scope, no qualifier, Kind.Single and no secondary types. A
     * request is therefore matched by its primary type alone, and the instance created on first
     * resolution is shared afterwards.
     */
    private fun registerDefinitions(module: Module) {

        // Definitions are collected first and saved together at the end, so the order of the
        // blocks below does not depend on the order of saving.
        val definitions = mutableListOf<BeanDefinition<*>>()

        // Because the qualifier is null, any unqualified request for SharedPreferences in this
        // scope receives the file opened by SharedPreferencesDefinition.
        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = SharedPreferences::class,
            qualifier = null,
            definition = SharedPreferencesDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        // The container does not construct the manager itself. It caches whatever
        // BCTokenManager.Instance.get() returns on the first resolution.
        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = BCTokenManager::class,
            qualifier = null,
            definition = TokenManagerDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        // Like the token manager, the Bluetooth manager comes from its own Instance holder, and
        // the scope keeps the first value returned.
        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = BCBluetoothManager::class,
            qualifier = null,
            definition = BluetoothManagerDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        // ProviderRepository is registered under its interface type, so consumers resolve the
        // interface rather than ProviderRepositoryImpl.
        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = ProviderRepository::class,
            qualifier = null,
            definition = ProviderRepositoryDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = SettingsRepository::class,
            qualifier = null,
            definition = SettingsRepositoryDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = UserRepository::class,
            qualifier = null,
            definition = UserRepositoryDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = NotificationRepository::class,
            qualifier = null,
            definition = NotificationRepositoryDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = PinRepository::class,
            qualifier = null,
            definition = PinRepositoryDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = CardRepository::class,
            qualifier = null,
            definition = CardRepositoryDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        definitions += BeanDefinition(
            scopeDefinition = module.rootScope,
            primaryType = BlueBuyRepository::class,
            qualifier = null,
            definition = BlueBuyRepositoryDefinition,
            kind = Kind.Single,
            secondaryTypes = emptyList(),
            options = module.makeOptions(
                false,
                false
            )
        )

        // Saving puts each definition into the root scope under its primary type, which is the key
        // that later get() calls look up.
        definitions.forEach {
            module.rootScope.save(it)
        }
    }

    /**
     * androidContext() only works if Koin was started with an Android context; otherwise resolving
     * this singleton throws. MODE_PRIVATE keeps the named preferences file readable only by this
     * app.
     */
    private object SharedPreferencesDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            p1.androidContext()
                .getSharedPreferences(
                    "at.privatra.sdk.ui.BCUiSharedPreferences",
                    Context.MODE_PRIVATE
                )
    }

    /**
     * The scope and parameters are ignored; the shared manager instance is returned unchanged.
     */
    private object TokenManagerDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            BCTokenManager.Instance.get()
    }

    /**
     * The parameters are ignored here as well, and the result comes straight from the manager's
     * Instance holder.
     */
    private object BluetoothManagerDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            BCBluetoothManager.Instance.get()
    }

    /**
     * This repository has no constructor dependencies, so it can be created without anything else
     * being registered.
     */
    private object ProviderRepositoryDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            ProviderRepositoryImpl()
    }

    /**
     * The two get() calls resolve by the types Kotlin infers from SettingsRepositoryImpl's
     * constructor parameters. If either type is not registered, Koin fails when this singleton is
     * first created.
     */
    private object SettingsRepositoryDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            SettingsRepositoryImpl(
                p1.androidContext(),
                p1.get(),
                p1.get()
            )
    }

    /**
     * The single dependency is resolved by its inferred constructor parameter type from the same
     * scope.
     */
    private object UserRepositoryDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            UserRepositoryImpl(
                p1.get()
            )
    }

    /**
     * Only the Android context is needed, so this works as soon as Koin has that context.
     */
    private object NotificationRepositoryDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            NotificationRepositoryImpl(
                p1.androidContext()
            )
    }

    /**
     * Five dependencies are fetched by inferred type. Creating this repository also creates any
     * still-unresolved singletons it depends on.
     */
    private object PinRepositoryDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            PinRepositoryImpl(
                p1.get(),
                p1.get(),
                p1.get(),
                p1.get(),
                p1.get()
            )
    }

    /**
     * This takes the Android context plus five scope lookups. A missing registration for any
     * parameter type surfaces only on the first CardRepository request.
     */
    private object CardRepositoryDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            CardRepositoryImpl(
                p1.androidContext(),
                p1.get(),
                p1.get(),
                p1.get(),
                p1.get(),
                p1.get()
            )
    }

    /**
     * Four dependencies are resolved from the root scope by inferred type when BlueBuyRepository
     * is first requested.
     */
    private object BlueBuyRepositoryDefinition : Function2<Scope, DefinitionParameters, Any> {
        override fun invoke(p1: Scope, p2: DefinitionParameters): Any =
            BlueBuyRepositoryImpl(
                p1.get(),
                p1.get(),
                p1.get(),
                p1.get()
            )
    }
}
