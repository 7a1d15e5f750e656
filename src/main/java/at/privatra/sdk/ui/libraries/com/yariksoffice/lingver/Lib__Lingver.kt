/*
 * This is a process-wide singleton created by init, which keeps the default locale in an in-memory
 * store and applies it at once; getInstance throws before that. setLocale stores the locale, stops
 * following the system locale, sets the JVM default, and rewrites the resources configuration of
 * the given context and of its application context.
 */
package at.privatra.sdk.ui.libraries.com.yariksoffice.lingver

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import at.privatra.sdk.ui.libraries.com.yariksoffice.lingver.store.Lib__LingverLocaleStore
import java.util.Locale

/**
 * Keeps the app's locale: the chosen locale becomes the default locale and the configuration of
 * the application's and the given context's resources.
 */
class Lib__Lingver private constructor(private val store: Lib__LingverLocaleStore) {

    fun setLocale(context: Context, locale: Locale) {
        store.persistLocale(locale)
        store.setFollowSystemLocale(false)
        Locale.setDefault(locale)
        update(context, locale)
        // The identity check skips a second update when the context passed is already the
        // application context, as it is when init calls this.
        context.applicationContext?.takeIf { it !== context }?.let { update(it, locale) }
    }

    @Suppress("DEPRECATION")
    private fun update(context: Context, locale: Locale) {
        val resources = context.resources
        // The current configuration is copied so that only its locale changes before it is written
        // back.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /** The locale kept in memory for the process. */
    private class MemoryLocaleStore(override var locale: Locale?) : Lib__LingverLocaleStore {
        override var isFollowingSystemLocale = false
        override fun persistLocale(locale: Locale) {
            this.locale = locale
        }
        override fun setFollowSystemLocale(isFollowingSystemLocale: Boolean) {
            this.isFollowingSystemLocale = isFollowingSystemLocale
        }
    }

    companion object {
        private var instance: Lib__Lingver? = null

        /** Throws until [init] has run. */
        fun getInstance(): Lib__Lingver =
            instance ?: throw IllegalStateException("Lingver is not initialized")

        fun init(application: Application, defaultLocale: Locale): Lib__Lingver =
            Lib__Lingver(MemoryLocaleStore(defaultLocale)).also {
                instance = it
                it.setLocale(application, defaultLocale)
            }
    }
}
