/*
 * Builds a tutorial button from a JSON string. The label and action are required. Colors and url
 * are optional and become null when they are missing or JSON null.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoTutorialPageButton(
    val title: String,
    val backgroundColor: String?,
    val fontColor: String?,
    val url: String?,
    val action: BCTokenDtoTutorialButtonAction
) {

    companion object {

        fun fromJson(json: String?): BCTokenDtoTutorialPageButton? {
            if (json == null) return null

            // This parse is outside the try, so malformed JSON reaches the caller as
            // JSONException.
            val jsonObj = JSONObject(json)

            return try {
                // A missing action throws from getString, and an unmatched action string throws
                // from byValue. The catch below turns both into a null button.
                val action = BCTokenDtoTutorialButtonAction.byValue(jsonObj.getString("action"))
                    ?: return null

                BCTokenDtoTutorialPageButton(
                    title = jsonObj.getString("label"),
                    backgroundColor = if (jsonObj.isNull("background_color").not()) {
                        jsonObj.getString("background_color")
                    } else {
                        null
                    },
                    fontColor = if (jsonObj.isNull("font_color").not()) {
                        jsonObj.getString("font_color")
                    } else {
                        null
                    },
                    url = if (jsonObj.isNull("url").not()) {
                        jsonObj.getString("url")
                    } else {
                        null
                    },
                    action = action
                )
            } catch (ignored: Exception) {
                null
            }
        }

    }

}
