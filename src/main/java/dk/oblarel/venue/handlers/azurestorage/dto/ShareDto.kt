package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Name and Properties are required, and unknown Share children are ignored.
 */
@Root(name = "Share", strict = false)
data class ShareDto(@param:Element(name = "Name") val name: String,
                    @param:Element(name = "Properties") val properties: SharePropertiesDto,
)
