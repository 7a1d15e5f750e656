/*
 * Maps overlay type strings to the WARNING and BLOCKER constants. byValue matches ignoring case.
 * Null input returns null, while any other unmatched string, such as "error", throws
 * NoSuchElementException.
 */
package at.privatra.sdk.token

import java.util.NoSuchElementException

internal enum class BCTokenDtoOverlayType(val value: String) {
    WARNING("warning"),
    BLOCKER("blocker");

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayType? {
            if (value != null) {
                for (item: BCTokenDtoOverlayType in values()) {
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
