/*
 * Maps the EnumerationResults XML that listDirectoriesAndFiles returns: Marker, MaxResults and
 * Prefix are optional and become null when absent, while the Entries list is required and holds
 * FileEntryDto items.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "EnumerationResults", strict = false)
data class ListDirectoriesAndFilesDto(
    @param:Element(name = "Marker", required = false) val marker: String?,
    @param:Element(name = "MaxResults", required = false) val maxResults: String?,
    @param:Element(name = "Prefix", required = false) val prefix: String?,
    @param:ElementList(name = "Entries") val entries: ArrayList<FileEntryDto>,
    @param:Element(name = "NextMarker") val nextMarker: ArrayList<String> = arrayListOf(),
) {
    /**
     * Builds the object from the four listed elements alone, with nextMarker set to an empty list.
     */
    constructor(@Element(name = "Marker", required = false) marker: String?,
                @Element(name = "MaxResults", required = false) maxResults: String?,
                @Element(name = "Prefix", required = false) prefix: String?,
                @ElementList(name = "Entries") entries: ArrayList<FileEntryDto>,
    ) : this(
        marker,
        maxResults,
        prefix,
        entries,
        arrayListOf()
    )
}
