package dk.oblarel.venue.handlers.azurestorage.upload

import java.io.InputStream
import kotlin.math.floor

import timber.log.Timber

/**
 * Figure out file chunks for uploading
 */
class AzureStorageUploadHelper {
    companion object {
        const val CHUNK_SIZE_IN_BYTES: Int = 4000000

        /**
         * Returns list of chunks to be uploaded later.
         */
        fun chunkFactory(contentLength: Int, chunkSize: Int = CHUNK_SIZE_IN_BYTES): List<AzureStorageUploadHelperChunk> {
            val resultList: MutableList<AzureStorageUploadHelperChunk> = mutableListOf()
            var id = 0
            var startByte = 0

            // Ranges are inclusive, so 10000000 bytes with the default size gives 0..3999999,
            // 4000000..7999999 and 8000000..9999999. A length of zero gives an empty list.
            val numFullChunks: Int = floor(contentLength.toDouble() / chunkSize).toInt()
            for (i in 0 until numFullChunks) {
                val endByte = startByte + (chunkSize - 1)
                resultList.add(AzureStorageUploadHelperChunk(id, startByte, endByte))
                startByte += chunkSize
                id++
            }

            val remainingBytes: Int = (contentLength.toDouble() % chunkSize).toInt()
            if (remainingBytes > 0) {
                val endByte = startByte + (remainingBytes - 1)
                resultList.add(AzureStorageUploadHelperChunk(id, startByte, endByte))
            }

            return resultList
        }

        /**
         * get ByteArray of chunk
         */
        fun readChunk(reader: InputStream, chunk: AzureStorageUploadHelperChunk): ByteArray {
            val result = ByteArray(chunk.size())
            var bytesRead = 0
            try {
                reader.available()
                // One read call may return fewer bytes than asked for, so reads repeat until the
                // chunk is full or the stream ends. The stream must already be positioned at startByte.
                while (bytesRead < chunk.size()) {
                    val n = reader.read(result, bytesRead, chunk.size() - bytesRead)
                    if (n < 0) break
                    bytesRead += n
                }
            } catch (ex: Exception) {
                // The error is logged, then rethrown to the caller.
                Timber.e(ex)
                throw ex
            }
            if (bytesRead != chunk.size()) throw IllegalStateException("Unable to read ${chunk.size()} bytes - only read $bytesRead")
            return result
        }
    }
}
