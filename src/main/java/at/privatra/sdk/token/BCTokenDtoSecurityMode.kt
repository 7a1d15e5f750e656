/*
 * Wraps the mode string read from a JSON object. fromJson returns null for null input and keeps a
 * missing mode as null.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoSecurityMode(
        /**
         * SignatureMode Requirement
         */
        val mode: String?
) {

    /**
     * The comparison is exact and case-sensitive, so only "signature" gives true and a null mode
     * gives false.
     */
    fun isSignature() = mode == "signature"

    companion object {

        fun fromJson(json: String?): BCTokenDtoSecurityMode? {
            if (json != null) {
                val jsonObject = JSONObject(json)
                return BCTokenDtoSecurityMode(
                        jsonObject.optString("mode", null)
                )
            }
            return null
        }
    }
}
