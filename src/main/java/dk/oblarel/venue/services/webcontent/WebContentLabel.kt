/*
 * Enumerates three web content labels, each carrying a fixed string key in stringValue.
 */
package dk.oblarel.venue.services.webcontent

enum class WebContentLabel(val stringValue: String) {
    Impressum("impressum_app"),
    Terms("terms_app"),
    AboutApp("about_app")
}
