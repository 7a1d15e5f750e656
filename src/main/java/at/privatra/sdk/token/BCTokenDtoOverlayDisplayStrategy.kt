/*
 * Maps overlay display strategy strings to enum constants for BCTokenDtoOverlay. byValue ignores
 * case, so "paymentsuccess" gives PAYMENT_SUCCESS. Null input returns null, and an unmatched
 * string throws NoSuchElementException, which the overlay parser does not catch.
 */
package at.privatra.sdk.token

import java.util.NoSuchElementException

internal enum class BCTokenDtoOverlayDisplayStrategy(val value: String) {
    ICON("icon"),
    IMMEDIATE("immediate"),
    PAYMENT_SUCCESS("paymentSuccess");

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayDisplayStrategy? {
            if (value != null) {
                for (item: BCTokenDtoOverlayDisplayStrategy in values()) {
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
