/*
 * Reads the optional webview_url field. A null input gives null, and a missing or JSON-null field
 * gives a null url.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoWebViewUrl(
    val url: String?
) {

    companion object {

        fun fromJson(json: String?): BCTokenDtoWebViewUrl? {
            if (json == null) return null

            // No try here, so malformed JSON throws JSONException.
            val jsonObj = JSONObject(json)
            return BCTokenDtoWebViewUrl(
                url = if (jsonObj.isNull("webview_url").not()) {
                    jsonObj.getString("webview_url")
                } else {
                    null
                }
            )
        }

    }

}
