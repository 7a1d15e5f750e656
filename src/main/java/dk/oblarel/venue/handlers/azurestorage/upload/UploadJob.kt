/*
 * Retries an upload by rerunning the worker's doUpload with unchanged arguments.
 */
package dk.oblarel.venue.handlers.azurestorage.upload

import android.net.Uri

suspend fun uploadRetry(worker: UploadWorker, uri: Uri, filename: String, notificationId: Int) {
    worker.doUpload(uri, filename, notificationId)
}
