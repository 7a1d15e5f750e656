/*
 * Parses card menu JSON text into an optional wallet section and an optional card section, handing
 * each nested object on to the section parser.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoCardMenu(
    val walletSection: BCTokenDtoCardMenuSection?,
    val cardSection: BCTokenDtoCardMenuSection?,
) {
    companion object {
        /**
         * Null input yields null, and malformed text makes JSONObject throw JSONException.
         */
        fun fromJson(json: String?): BCTokenDtoCardMenu? {
            if (json == null) {
                return null
            }
            val jo = JSONObject(json)
            // An absent or JSON-null "wallet" or "card" key gives a null section; otherwise
            // getString returns the nested object as JSON text, which the section parser parses
            // again.
            return BCTokenDtoCardMenu(
                walletSection = BCTokenDtoCardMenuSection.fromJson(
                    if (jo.isNull("wallet")) null else jo.getString("wallet"),
                ),
                cardSection = BCTokenDtoCardMenuSection.fromJson(
                    if (jo.isNull("card")) null else jo.getString("card"),
                ),
            )
        }
    }
}
