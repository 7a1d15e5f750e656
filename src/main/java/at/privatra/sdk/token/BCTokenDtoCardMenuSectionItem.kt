/*
 * Parses one menu entry from JSON text into optional icon, link, label and value strings.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoCardMenuSectionItem(
    val iconUrl: String?,
    val menuItemUrl: String?,
    val label: String?,
    val value: String?,
) {
    companion object {
        /**
         * Null input yields null; each field is null when its key ("icon", "url", "label",
         * "value") is absent or JSON null, and non-string values come back as text, e.g. true as
         * "true".
         */
        fun fromJson(json: String?): BCTokenDtoCardMenuSectionItem? {
            if (json == null) {
                return null
            }
            val jo = JSONObject(json)
            return BCTokenDtoCardMenuSectionItem(
                iconUrl = if (jo.isNull("icon")) null else jo.getString("icon"),
                menuItemUrl = if (jo.isNull("url")) null else jo.getString("url"),
                label = if (jo.isNull("label")) null else jo.getString("label"),
                value = if (jo.isNull("value")) null else jo.getString("value"),
            )
        }
    }
}
