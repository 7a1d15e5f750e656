/*
 * Builds one tutorial page from a JSON string. Optional fields become null when they are missing
 * or JSON null. Each button value is passed as text to BCTokenDtoTutorialPageButton.fromJson for
 * its own parsing. Failures inside the try yield a null page instead of an exception.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoTutorialPage(
    val title: String,
    val titleColor: String?,
    val message: String,
    val imageUrl: String?,
    val fontColor: String?,
    val primaryButton: BCTokenDtoTutorialPageButton?,
    val secondaryButton: BCTokenDtoTutorialPageButton?,
) {

    companion object {

        fun fromJson(json: String?): BCTokenDtoTutorialPage? {
            if (json == null) return null

            // This parse sits outside the try, so text that is not a JSON object throws
            // JSONException to the caller.
            val jsonObj = JSONObject(json)

            return try {
                // A missing body makes getString throw, and the catch then returns null for the
                // whole page.
                BCTokenDtoTutorialPage(
                    title = if (jsonObj.isNull("title").not()) {
                        // A title that is missing or JSON null becomes the empty string through
                        // the elvis below.
                        jsonObj.getString("title")
                    } else {
                        null
                    } ?: "",
                    titleColor = if (jsonObj.isNull("title_color").not()) {
                        jsonObj.getString("title_color")
                    } else {
                        null
                    },
                    message = jsonObj.getString("body"),
                    imageUrl = if (jsonObj.isNull("image_url").not()) {
                        jsonObj.getString("image_url")
                    } else {
                        null
                    },
                    fontColor = if (jsonObj.isNull("font_color").not()) {
                        jsonObj.getString("font_color")
                    } else {
                        null
                    },
                    primaryButton = BCTokenDtoTutorialPageButton.fromJson(
                        if (jsonObj.isNull("primary_button").not()) {
                            // If this button's action is unknown or its label is missing, the
                            // button becomes null. Text that its own JSONObject constructor
                            // rejects throws instead, which nulls the whole page.
                            jsonObj.getString("primary_button")
                        } else {
                            null
                        },
                    ),
                    secondaryButton = BCTokenDtoTutorialPageButton.fromJson(
                        if (jsonObj.isNull("secondary_button").not()) {
                            jsonObj.getString("secondary_button")
                        } else {
                            null
                        },
                    ),
                )
            } catch (ignored: Exception) {
                null
            }
        }

    }

}
