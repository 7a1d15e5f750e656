/*
 * Holds an overlay's title, body, display strategy, appearance delay, type and up to two buttons,
 * and converts it to and from a JSON object string. fromJson maps the snake_case keys onto the
 * fields, hands enum strings to each enum's byValue and button objects to
 * BCTokenDtoOverlayButton.fromJson. toJson reverses this, writing enums by their value string and
 * buttons as their own JSON text. An unrecognised enum string makes byValue throw, so the whole
 * parse fails rather than giving a partly filled overlay.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoOverlay(

        val title: String?,

        val body: String?,

        val displayStrategy: BCTokenDtoOverlayDisplayStrategy?,

        val displayStrategyAppearanceDelay: Int,

        val type: BCTokenDtoOverlayType?,//can be empty

        val primaryButton: BCTokenDtoOverlayButton?,

        val secondaryButton: BCTokenDtoOverlayButton?
) {

    companion object {

        fun fromJson(json: String?): BCTokenDtoOverlay? {
            if (json != null) {
                val jsonObject = JSONObject(json)
                val tokenDtoOverlay = BCTokenDtoOverlay(
                        jsonObject.optString("title", null),
                        jsonObject.optString("body", null),
                        if (!jsonObject.isNull("display_strategy")) {
                            // A missing or JSON-null strategy falls back to IMMEDIATE. Any other
                            // string must match an enum value ignoring case, so "PaymentSuccess"
                            // gives PAYMENT_SUCCESS.
                            BCTokenDtoOverlayDisplayStrategy.byValue(jsonObject.opt("display_strategy") as String?)
                        } else {
                            BCTokenDtoOverlayDisplayStrategy.IMMEDIATE
                        },
                        jsonObject.optInt("display_strategy_appearance_delay", 2000),
                        if (!jsonObject.isNull("type")) {
                            BCTokenDtoOverlayType.byValue(jsonObject.optString("type", null))
                        } else {
                            null
                        },
                        if (!jsonObject.isNull("primary_button")) {
                            // optString returns a nested object's JSON text as well as a plain
                            // string, so both forms reach the button parser.
                            BCTokenDtoOverlayButton.fromJson(jsonObject.optString("primary_button", null))
                        } else {
                            null
                        },
                        if (!jsonObject.isNull("secondary_button")) {
                            BCTokenDtoOverlayButton.fromJson(jsonObject.optString("secondary_button", null))
                        } else {
                            null
                        }
                )
                return tokenDtoOverlay
            }
            return null
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        // Buttons are stored as JSON strings, which fromJson's optString reads back; put with null
        // drops the key.
        jsonObject.put("title", title)
        jsonObject.put("body", body)
        // A null strategy omits the key, and fromJson then reads that as IMMEDIATE.
        jsonObject.put("display_strategy", displayStrategy?.value)
        jsonObject.put("display_strategy_appearance_delay", displayStrategyAppearanceDelay)
        jsonObject.put("type", type?.value)
        jsonObject.put("primary_button", primaryButton?.toJson())
        jsonObject.put("secondary_button", secondaryButton?.toJson())
        return jsonObject.toString()
    }
}
