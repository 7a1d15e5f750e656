/*
 * Maps an EnumerationResults XML response onto a list of shares and the NextMarker element through
 * Simple XML constructor binding.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import java.util.ArrayList

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "EnumerationResults", strict = false)
data class SharesDto @JvmOverloads constructor(
    @field:ElementList(name = "Shares")
    @param:ElementList(name = "Shares")
    val shares: ArrayList<ShareDto> = arrayListOf(),
    @field:Element(name = "NextMarker")
    @param:Element(name = "NextMarker")
    val nextMarker: ArrayList<String> = arrayListOf(),
)
