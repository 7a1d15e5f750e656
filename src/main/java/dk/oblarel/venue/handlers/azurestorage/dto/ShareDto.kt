/*
 * Maps one Share XML element's Name and Properties children, annotated on both field and
 * constructor parameter; other children are ignored.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Share", strict = false)
data class ShareDto(@field:Element(name = "Name") @param:Element(name = "Name") val name: String,
                    @field:Element(name = "Properties") @param:Element(name = "Properties") val properties: SharePropertiesDto,
)
