package at.privatra.sdk.ui.presentation.viewservices.locale

import android.app.Application
import android.content.Context
import at.privatra.sdk.ui.injection.DependencyProvider
import at.privatra.sdk.ui.libraries.com.yariksoffice.lingver.Lib__Lingver
import java.util.Locale

/**
 * A class that takes care of the locales
 *
 */
object LocaleProvider {

    /**
     * Initializes the locale provider for the application
     */
    internal fun initialize(application: Application) {
        // Throws IndexOutOfBoundsException if the repository returns an empty locale list.
        val locale: Locale = DependencyProvider.settingsRepository.locales[0]
        // getInstance is relied on to throw before init; the catch performs the one-time init, so
        // later calls only update the locale.
        try {
            Lib__Lingver.getInstance()
        } catch (e: Exception) {
            Lib__Lingver.init(application, locale)
        }
        Lib__Lingver.getInstance().setLocale(application, locale)
    }

    /**
     * Set the user selected locale in target screen context
     */
    internal fun setLocale(context: Context) {
        Lib__Lingver.getInstance().setLocale(context, DependencyProvider.settingsRepository.locales[0])
    }
}
