/*
 * Maps one File element's required Name and Properties children; because strict is false, other
 * children are ignored.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "File", strict = false)
data class FileEntryDto(
    @param:Element(name = "Name") val name: String,
    @param:Element(name = "Properties") val properties: FileEntryPropertiesDto
)
