/*
 * Lists the SDK languages and picks one of them from the device locales. getCurrentLocaleList
 * keeps the supported device locales in device order. If none are supported, it falls back to
 * English, or else to the first available language. getCurrentLanguage takes the language of the
 * first locale in that list.
 */
package at.privatra.sdk.token

import androidx.core.os.LocaleListCompat
import java.util.Locale

/**
 * The languages the SDK speaks.
 */
enum class BCLanguage(val locale: Locale) {
    DE(Locale.GERMAN),
    EN(Locale.ENGLISH),
    IT(Locale.ITALIAN);

    /**
     * True when the locale is in this language, whatever its country.
     */
    fun compareTo(locale: Locale): Boolean = this.locale.language == locale.language
}

/**
 * Throws NoSuchElementException on an empty list, so at least one language must be passed.
 */
private fun findFallbackLanguage(availableLanguages: List<BCLanguage>): BCLanguage =
    availableLanguages.firstOrNull { it == BCLanguage.EN } ?: availableLanguages.first()

fun getCurrentLanguage(availableLanguages: List<BCLanguage>): BCLanguage {
    val localeList = getCurrentLocaleList(availableLanguages)
    // With device locales fr-FR and de-AT and available DE and IT, the list holds only de-AT, so
    // the result is DE.
    return availableLanguages.find { it.compareTo(localeList[0]!!) } ?: findFallbackLanguage(availableLanguages)
}

fun getCurrentLocaleList(availableLanguages: List<BCLanguage>): LocaleListCompat {
    val approvedLocales: MutableList<Locale> = mutableListOf()
    val deviceLocales = LocaleListCompat.getDefault()

    for (i in 0 until deviceLocales.size()) {
        deviceLocales[i]?.let {
            if (availableLanguages.find { bcLanguage -> bcLanguage.compareTo(it) } != null) {
                approvedLocales.add(it)
            }
        }
    }

    if (approvedLocales.isEmpty()) {
        approvedLocales.add(findFallbackLanguage(availableLanguages).locale)
    }

    return LocaleListCompat.create(*approvedLocales.toTypedArray())
}
