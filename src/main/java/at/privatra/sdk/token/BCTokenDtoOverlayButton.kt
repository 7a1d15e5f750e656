/*
 * Holds one overlay button's label, action, URL and target, and converts it to and from a JSON
 * object string. Action and target go through their enums' byValue, so an unknown string throws,
 * while a missing or JSON-null key yields null. toJson writes the fields under the same keys
 * fromJson reads and omits null ones, which fromJson then reads back as null.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoOverlayButton(
        val label: String?,

        val action: BCTokenDtoOverlayAction?,//can be empty

        val url: String?,

        val target: BCTokenDtoOverlayTarget?//can be empty
) {

    companion object {

        fun fromJson(json: String?): BCTokenDtoOverlayButton? {
            if (json != null) {
                val jsonObject = JSONObject(json)
                val tokenDtoOverlayButton = BCTokenDtoOverlayButton(
                        jsonObject.optString("label", null),
                        if (!jsonObject.isNull("action")) {
                            BCTokenDtoOverlayAction.byValue(jsonObject.optString("action", null))
                        } else {
                            null
                        },
                        jsonObject.optString("url", null),
                        if (!jsonObject.isNull("target")) {
                            BCTokenDtoOverlayTarget.byValue(jsonObject.optString("target", null))
                        } else {
                            null
                        }
                )
                return tokenDtoOverlayButton
            }
            return null
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("label", label)
        // Enums are written as their value strings so that byValue can match them when parsed
        // again.
        jsonObject.put("action", action?.value)
        jsonObject.put("url", url)
        jsonObject.put("target", target?.value)
        return jsonObject.toString()
    }
}
