package at.privatra.sdk.ui.business.models

/**
 * A class to describe a payment's currency.
 */
data class Currency(
    val currencyCode: String = "EUR",
    val currencySymbol: String? = null
) {
    companion object {
        /**
         * Marker amount for errors; it is the smallest possible Int value.
         */
        const val ERROR_AMOUNT = Int.MIN_VALUE
    }
}
