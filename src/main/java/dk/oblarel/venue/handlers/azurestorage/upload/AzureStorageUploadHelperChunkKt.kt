/*
 * Counts a chunk's bytes from inclusive offsets: 0..3999999 gives 4000000.
 */
@file:JvmName("AzureStorageUploadHelperChunkKt")

package dk.oblarel.venue.handlers.azurestorage.upload

fun AzureStorageUploadHelperChunk.size(): Int {
    return (endByte-startByte)+1
}
