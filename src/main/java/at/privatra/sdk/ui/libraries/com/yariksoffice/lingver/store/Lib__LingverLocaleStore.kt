/*
 * Abstracts storage of a chosen locale and of whether the app follows the system locale.
 */
package at.privatra.sdk.ui.libraries.com.yariksoffice.lingver.store

import java.util.Locale

internal interface Lib__LingverLocaleStore {
    val locale: Locale?
    val isFollowingSystemLocale: Boolean
    fun persistLocale(locale: Locale)
    fun setFollowSystemLocale(isFollowingSystemLocale: Boolean)
}
