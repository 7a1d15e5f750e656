/*
 * Parses tutorial JSON into an ordered list of pages plus two optional pagination colours. Each
 * element of the pages array is turned back into text and handed to
 * BCTokenDtoTutorialPage.fromJson. The colours are read through getNullableString, so a missing or
 * JSON-null key stays null instead of becoming a string.
 */
package at.privatra.sdk.token

import java.util.LinkedList

import org.json.JSONObject

/**
 * Tutorial pages with their pagination indicator colors.
 */
internal data class BCTokenDtoTutorial(
        val pages: LinkedList<BCTokenDtoTutorialPage>,
        val paginationPrimaryColor: String?,
        val paginationSecondaryColor: String?
) {

    companion object {

        fun fromJson(json: String?): BCTokenDtoTutorial? {
            if (json != null) {
                val jsonObject = JSONObject(json)
                val pages = LinkedList<BCTokenDtoTutorialPage>()
                // getJSONArray throws JSONException when pages is missing or is not an array, so
                // that key is required while the colour keys are optional.
                val list = jsonObject.getJSONArray("pages")
                for (value in 0 until list.length()) {
                    // list[value] may be a nested object or an already encoded string, and
                    // toString gives JSON text in either case.
                    val page = BCTokenDtoTutorialPage.fromJson(list[value].toString())
                    if (page != null) {
                        // Each page is inserted at its index in the source array, which keeps the
                        // array's order.
                        pages.add(value, page)
                    }
                }
                val tokenDtoTutorialPage = BCTokenDtoTutorial(
                        pages,
                        getNullableString(jsonObject, "pagination_indicator_primary_color"),
                        getNullableString(jsonObject, "pagination_indicator_secondary_color"))
                return tokenDtoTutorialPage
            }
            return null
        }
    }
}

// Returns null when the key is missing or JSON null, otherwise its string value.
private fun getNullableString(jsonObject: JSONObject, key: String): String? =
        if (jsonObject.isNull(key)) null else jsonObject.optString(key)
