/*
 * Converts the UI language to the token layer's BCLanguage.
 */
@file:JvmName("BCUiLanguageKt")

package at.privatra.sdk.ui.business.models

import at.privatra.sdk.token.BCLanguage

/**
 * Matches [BCUiLanguage] to [BCLanguage].
 */
fun BCUiLanguage.toBCLanguage(): BCLanguage {
    // valueOf matches by constant name and throws IllegalArgumentException if none matches.
    return BCLanguage.valueOf(this.name)
}
