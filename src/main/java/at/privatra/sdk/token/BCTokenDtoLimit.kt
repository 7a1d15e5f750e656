/*
 * Carries a token's limits as JSON text, with nested value and velocity parts and an integer
 * per_tx, converted by fromJson and toJson.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoLimit(
    val value: BCTokenDtoLimitValue?,
    val velocity: BCTokenDtoLimitVelocity?,
    val per_tx: Int,
) {
    companion object {
        fun fromJson(json: String?): BCTokenDtoLimit? {
            if (json == null) {
                return null
            }
            val jo = JSONObject(json)
            // optString hands each nested part on as its JSON text, and a missing per_tx becomes
            // 0.
            return BCTokenDtoLimit(
                value = BCTokenDtoLimitValue.fromJson(jo.optString("value", null)),
                velocity = BCTokenDtoLimitVelocity.fromJson(jo.optString("velocity", null)),
                per_tx = jo.optInt("per_tx", 0),
            )
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        // Nested parts are stored as JSON strings rather than objects, which fromJson reads back
        // through optString; a null part makes put remove the key, so it is left out.
        jsonObject.put("value", value?.toJson())
        jsonObject.put("velocity", velocity?.toJson())
        jsonObject.put("per_tx", per_tx)
        return jsonObject.toString()
    }
}
