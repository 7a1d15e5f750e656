/*
 * Describes one upload chunk by inclusive byte offsets, plus a mutable completion flag.
 */
package dk.oblarel.venue.handlers.azurestorage.upload

data class AzureStorageUploadHelperChunk (
    val id: Int,
    val startByte: Int,
    val endByte: Int,
    var uploadComplete: Boolean = false,
)
