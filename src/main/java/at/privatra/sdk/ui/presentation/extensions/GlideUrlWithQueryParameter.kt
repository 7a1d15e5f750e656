/*
 * A GlideUrl whose request URL carries query parameters but whose cache key is only the base URL,
 * so images fetched with changing parameters, such as tokens, share one cache entry. Each
 * constructor builds the full URL through a companion helper before calling super and keeps the
 * bare base for getCacheKey.
 */
package at.privatra.sdk.ui.presentation.extensions

import com.bumptech.glide.load.model.GlideUrl

class GlideUrlWithQueryParameter: GlideUrl {
    private val baseUrl: String

    constructor(baseUrl: String, key: String, value: String) : super(
        appendQueryParam(baseUrl, key, value)) {
        this.baseUrl = baseUrl
    }
    /**
     * A null params leaves the request URL equal to baseUrl.
     */
    constructor(baseUrl: String, params: String?) : super(appendQueryString(baseUrl, params)) {
        this.baseUrl = baseUrl
    }
    constructor(baseUrl: String, queryParams: Map<String, Any>) : super(appendQueryParams(baseUrl, queryParams)) {
        this.baseUrl = baseUrl
    }

    override fun getCacheKey(): String {
        return baseUrl
    }

    /**
     * Returns the full URL with its parameters, because the parent's cache key is the string that
     * was passed to super.
     */
    override fun toString(): String {
        return super.getCacheKey()
    }

    companion object {
        private fun appendQueryString(url: String, queryParams: String?): String {
            return if (queryParams != null) {
                val builder = StringBuilder(url)
                // Uses "&" when url already holds a query, so "a?x=1" with "y=2" becomes
                // "a?x=1&y=2".
                if (builder.contains("?")) builder.append("&") else builder.append("?")
                builder.append(queryParams)
                builder.toString()
            } else url
        }

        private fun appendQueryParam(url: String, queryParameterKey: String, queryParameterValue: String): String {
            val builder = StringBuilder(url)
            if (builder.contains("?")) builder.append("&") else builder.append("?")
            return builder.append(queryParameterKey)
                .append("=")
                .append(queryParameterValue)
                .toString()
        }

        /**
         * Entries are appended in map iteration order, so "img" with {w=100, h=50} becomes
         * "img?w=100&h=50". An empty map returns url unchanged.
         */
        private fun appendQueryParams(url: String, queryParams: Map<String, Any>): String {
            val builder = StringBuilder(url)
            queryParams.forEach { (key, value) ->
                if (builder.contains("?")) builder.append("&") else builder.append("?")
                builder.append(key)
                builder.append("=")
                builder.append(value)
            }
            return builder.toString()
        }
    }
}
