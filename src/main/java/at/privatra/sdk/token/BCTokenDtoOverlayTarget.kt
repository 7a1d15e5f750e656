/*
 * Maps a button's target strings to enum constants. byValue loops over values() comparing ignoring
 * case and returns the first match, so "DeepLink" gives DEEP_LINK. Null returns null, and an
 * unknown string throws NoSuchElementException.
 */
package at.privatra.sdk.token

import java.util.NoSuchElementException

internal enum class BCTokenDtoOverlayTarget(val value: String) {
    EXTERNAL_BROWSER("externalBrowser"),
    INTERNAL_BROWSER("internalBrowser"),
    DEEP_LINK("deepLink");

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayTarget? {
            if (value != null) {
                for (item: BCTokenDtoOverlayTarget in values()) {
                    if (item.value.equals(other = value, ignoreCase = true)) {
                        return item
                    }
                }
                throw NoSuchElementException("Array contains no element matching the predicate.")
            }
            return null
        }
    }
}
