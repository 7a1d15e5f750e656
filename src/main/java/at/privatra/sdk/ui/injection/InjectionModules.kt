package at.privatra.sdk.ui.injection

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * This is the main injection modules tree of the app
 */

internal object InjectionModules {
    /**
     * Built as a standalone koinApplication rather than started globally, so SDK definitions stay
     * apart from any host app Koin container.
     */
    internal val koinApplication = koinApplication {
        modules(
            listOf(
                servicesModule,
                module { UiModule(this@module) },
                module { ProviderModule.defineProviders(this@module) },
                module { ViewModelModule(this@module) }
            )
        )
    }

    // Failures while attaching the Android context are ignored
    internal fun init(context: Context) {
        try {
            // Must run before any definition using androidContext() is first resolved.
            koinApplication.androidContext(context)
        } catch (e: Exception) {
        }
    }
}
