/*
 * Parses one menu section from JSON text into optional string fields, a map of items keyed by
 * their JSON keys, and a separate list of keys from "items_order".
 */
package at.privatra.sdk.token

import org.json.JSONObject
import java.util.LinkedList

data class BCTokenDtoCardMenuSection(
    val label: String?,
    val privatraId: String?,
    val iconUrl: String?,
    val itemsOrder: LinkedList<String>?,
    val items: HashMap<String, BCTokenDtoCardMenuSectionItem>?,
    val reference: String?,
    val limit: String?,
    val currencyCode: String?,
    val contractId: String?,
) {
    companion object {
        /**
         * Null input yields null.
         */
        fun fromJson(json: String?): BCTokenDtoCardMenuSection? {
            if (json == null) {
                return null
            }
            val jo = JSONObject(json)
            // Each scalar field is null when its key is absent or JSON null; getString turns
            // numbers into text, so a "limit" of 500 becomes "500".
            val label = if (jo.isNull("label")) null else jo.getString("label")
            val privatraId = if (jo.isNull("privatra_id")) null else jo.getString("privatra_id")
            val iconUrl = if (jo.isNull("icon")) null else jo.getString("icon")
            val reference = if (jo.isNull("reference")) null else jo.getString("reference")
            val limit = if (jo.isNull("limit")) null else jo.getString("limit")
            val currencyCode = if (jo.isNull("currency")) null else jo.getString("currency")
            val contractId = if (jo.isNull("contract_id")) null else jo.getString("contract_id")

            val menuSectionItems = HashMap<String, BCTokenDtoCardMenuSectionItem>()
            // "items" and "items_order" are required: getJSONObject and getJSONArray throw
            // JSONException when either is missing or of another type.
            val itemsObject = jo.getJSONObject("items")
            val keys: Iterator<*> = itemsObject.keys()
            while (keys.hasNext()) {
                val key = keys.next() as String
                // Each item value is passed on as its JSON text and parsed on its own; the HashMap
                // keeps no key order, so any ordering has to come from itemsOrder.
                val item = BCTokenDtoCardMenuSectionItem.fromJson(itemsObject.getString(key)) ?: continue

                menuSectionItems[key] = item
            }

            val itemsOrder = LinkedList<String>()
            val order = jo.getJSONArray("items_order")
            for (i in 0 until order.length()) {
                // Adding at index i appends, so the list keeps the array's order; toString turns
                // non-string entries into text, e.g. 3 becomes "3". Nothing checks that these keys
                // exist in items.
                itemsOrder.add(i, order[i].toString())
            }

            return BCTokenDtoCardMenuSection(
                label = label,
                privatraId = privatraId,
                iconUrl = iconUrl,
                itemsOrder = itemsOrder,
                items = menuSectionItems,
                reference = reference,
                limit = limit,
                currencyCode = currencyCode,
                contractId = contractId,
            )
        }
    }
}
