/*
 * Holds four integer limit values keyed p1w, p1d, p4d and p10d, converted to and from a flat JSON
 * object.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoLimitValue(
    val p1w: Int,
    val p1d: Int,
    val p4d: Int,
    val p10d: Int,
) {
    companion object {
        fun fromJson(json: String?): BCTokenDtoLimitValue? {
            if (json == null) {
                return null
            }
            val jo = JSONObject(json)
            // Each missing key becomes 0, so {"p1d":100} gives p1w=0, p1d=100, p4d=0, p10d=0, and
            // a zero can't be told apart from an absent key.
            return BCTokenDtoLimitValue(
                p1w = jo.optInt("p1w", 0),
                p1d = jo.optInt("p1d", 0),
                p4d = jo.optInt("p4d", 0),
                p10d = jo.optInt("p10d", 0),
            )
        }
    }

    fun toJson(): String {
        // All four keys are written, zeros included, so parsing the output gives back the same
        // values.
        val jsonObject = JSONObject()
        jsonObject.put("p1w", p1w)
        jsonObject.put("p1d", p1d)
        jsonObject.put("p4d", p4d)
        jsonObject.put("p10d", p10d)
        return jsonObject.toString()
    }
}
