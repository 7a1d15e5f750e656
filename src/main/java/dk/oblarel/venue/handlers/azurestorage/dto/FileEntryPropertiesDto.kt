/*
 * Keeps a Properties element's required Content-Length value as unparsed text; other properties
 * are ignored.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Properties", strict = false)
data class FileEntryPropertiesDto(
    @param:Element(name = "Content-Length") val contentLength: String
)
