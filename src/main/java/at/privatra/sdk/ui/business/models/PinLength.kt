package at.privatra.sdk.ui.business.models

/**
 * State representing pin view in different possible lengths of pin.
 * 1. if you have unknown length of pin, then use `PinLength.Other` with your length
 * 2. if you have pin of length 4 or 6 then you have fixed state of pin length, that is `Pin4` or
 * `Pin6`
 *
 */
sealed class PinLength(val length: Int) {
    companion object {
        /**
         * Initialize pin length state
         *
         * @param length of pin
         * @return pin length state
         */
        fun initialize(length: Int): PinLength {
            // Lengths 4 and 6 map to the shared Pin4 and Pin6 objects; any other value, including
            // zero or negative, becomes Other.
            return when (length) {
                4 -> Pin4
                6 -> Pin6
                else -> Other(length)
            }
        }
    }
}
