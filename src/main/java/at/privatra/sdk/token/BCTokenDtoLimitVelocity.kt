/*
 * Holds an hourly and a daily integer limit and converts them to and from a JSON object string
 * with keys p1h and p1d. fromJson returns null for null input and reads a missing key as 0.
 */
package at.privatra.sdk.token

import org.json.JSONObject

/**
 * Represents Velocity Limits.
 */
data class BCTokenDtoLimitVelocity(

        /**
         * Hourly limit.
         */
        val p1h: Int,

        /**
         * Daily limit.
         */
        val p1d: Int
) {

    companion object {

        fun fromJson(json: String?): BCTokenDtoLimitVelocity? {
            if (json != null) {
                // JSONObject throws JSONException on malformed text, and nothing here catches it.
                val jsonObject = JSONObject(json)
                return BCTokenDtoLimitVelocity(
                        jsonObject.optInt("p1h", 0),
                        jsonObject.optInt("p1d", 0)
                )
            }
            return null
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("p1h", p1h)
        jsonObject.put("p1d", p1d)
        return jsonObject.toString()
    }
}
