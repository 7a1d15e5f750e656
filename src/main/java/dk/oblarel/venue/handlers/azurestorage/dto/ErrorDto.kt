/*
 * Maps an XML error body's Code and Message elements to strings.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element

data class ErrorDto(
    @Element(name = "Code")
    val code: String,
    @Element(name = "Message")
    val message: String)
