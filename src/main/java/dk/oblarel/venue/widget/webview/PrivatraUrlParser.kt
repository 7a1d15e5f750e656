/*
 * Turns a callback URL into a PrivatraUrlParserResult by first undoing escaped ampersands, then
 * pulling out four query parameters.
 */
package dk.oblarel.venue.widget.webview

import android.net.Uri

class PrivatraUrlParser {

    companion object {
        @JvmStatic
        fun parse(input: String): PrivatraUrlParserResult {
            // Turns HTML-escaped "&amp;" back into "&", ignoring case, so the query parameters
            // split correctly.
            val fixedUrl = input.replace("&amp;", "&", true)
            val requestUri = Uri.parse(fixedUrl)
            // All four parameters are required, because a missing one makes !! throw. Every double
            // quote is stripped from each value, so code="ab" yields ab.
            return PrivatraUrlParserResult(
                requestUri.getQueryParameter("code")!!.replace("\"", ""),
                requestUri.getQueryParameter("x-cancel")!!.replace("\"", ""),
                requestUri.getQueryParameter("x-success")!!.replace("\"", ""),
                requestUri.getQueryParameter("x-error")!!.replace("\"", "")
            )
        }
    }
}
