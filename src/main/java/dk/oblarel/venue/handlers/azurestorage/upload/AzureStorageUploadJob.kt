/*
 * Uploads one stream chunk by chunk, reading each chunk's bytes from the same stream in list
 * order, so the chunks must be contiguous and ordered from the stream's current position. Progress
 * builds up in both bytes and percent, and the first failed chunk stops the job.
 */
package dk.oblarel.venue.handlers.azurestorage.upload

import dk.oblarel.venue.handlers.azurestorage.AzureStorageRestHandler

import java.io.InputStream

class AzureStorageUploadJob(val mChunks: List<AzureStorageUploadHelperChunk>) {

    private var mSingleFileUploadProgressHandler: Double = 0.0
    fun getProgressPercent(): Double {
        return mSingleFileUploadProgressHandler
    }

    private var mSingleFileUploadProgressBytesHandler: Int = 0
    fun getProgressBytes(): Int {
        return mSingleFileUploadProgressBytesHandler
    }

    /**
     * start upload chunk by chunk
     */
    suspend fun startUploadJob(filename: String, reader: InputStream, onProgress: (Double) -> Unit): Boolean {

        // With four chunks each one adds 25.0; an empty list gives Infinity, but the loop never
        // runs.
        val currentPercentIncrement = 100.0/mChunks.size //percent per chunk

        for (chunk in mChunks) {
            //read chunk into ByteArray
            val chunkByteArray = AzureStorageUploadHelper.readChunk(reader, chunk)

            val uploadSuccessful = AzureStorageRestHandler.uploadFileChunk(filename, chunkByteArray, chunk.startByte, chunk.endByte)
            if (!uploadSuccessful) {
                // -999.0 marks failure apart from any real percentage; the progress fields keep
                // earlier chunks' totals.
                onProgress(-999.0) //indicate failure immediately
                return false
            }
            chunk.uploadComplete = true

            //update overall progress variable with one processed chunk
            mSingleFileUploadProgressBytesHandler+=chunk.size()
            mSingleFileUploadProgressHandler+=currentPercentIncrement
            onProgress(mSingleFileUploadProgressHandler)
        }

        return true
    }
}
