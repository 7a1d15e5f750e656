/*
 * Maps an XML Entries element to optional File and Directory children, both parsed as
 * FileEntryDto; unlisted elements are ignored.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Entries", strict = false)
data class EntriesDto(@param:Element(name = "File", required = false) val file: FileEntryDto?,
                      @param:Element(name = "Directory", required = false) val directory: FileEntryDto?,
)
