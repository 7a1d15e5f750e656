/*
 * Maps overlay button action strings to enum constants. byValue compares ignoring case, so
 * "OPENURL" gives OPEN_URL. Null gives null, and any other string throws NoSuchElementException
 * instead of returning null.
 */
package at.privatra.sdk.token

import java.util.NoSuchElementException

internal enum class BCTokenDtoOverlayAction(val value: String) {
    HIDE("hide"),
    ONBOARD("onboard"),
    OPEN_URL("openUrl");

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayAction? {
            if (value != null) {
                for (item: BCTokenDtoOverlayAction in values()) {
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
