package at.privatra.sdk.ui.business.models

/**
 * A class that contains all the needed logic for the loyalty data integration
 */
class BCUiLoyaltyData {

    private val loyaltyEntries: HashMap<String, String> = hashMapOf()

    /**
     * Adds a new loyalty entry. A value as an empty string "" is also valid.
     *
     * @param loyaltyIdentifier a string identifier for merchant specific objects
     * @param value a string value with the membership information, if any exists
     */
    fun addLoyaltyData(loyaltyIdentifier: String, value: String) {
        // Adding an identifier again replaces its earlier value.
        loyaltyEntries[loyaltyIdentifier] = value
    }

    /**
     * Resets the loyalty data object.
     */
    fun clearData() {
        loyaltyEntries.clear()
    }

    /**
     * Quotes come out backslash-escaped. For example, entry a to 1 gives {\"memberships\":
     * [{\"identifier\" : \"a\", \"value\" : \"1\"}]}. No entries give {\"memberships\": []}. Entry
     * order follows HashMap iteration, not insertion.
     */
    internal fun toJsonString(): String {
        val memberships = loyaltyEntries
            .map {
                "{\\\"identifier\\\" : \\\"${it.key}\\\", \\\"value\\\" : \\\"${it.value}\\\"}"
            }
            .joinToString(",")
        return "{\\\"memberships\\\": [$memberships]}"
    }
}
