package dk.oblarel.venue.generel

/**
 * Whether a season card is the customer's own or one lent to them; the value travels as an int
 * extra between screens.
 */
enum class SeasonCardType(val value: Int) {
    NORMAL(0),
    LENT(1);

    companion object {
        /**
         * An unknown value returns null rather than throwing.
         */
        fun fromInt(value: Int): SeasonCardType? = values().find { it.value == value }
    }
}
