/*
 * Acts as a completion callback for an upload. When it receives a non-null throwable, it logs the
 * message to Crashlytics and Timber, then starts the same upload again through uploadRetry. A null
 * argument does nothing.
 */
package dk.oblarel.venue.handlers.azurestorage.upload

import android.net.Uri

import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.runBlocking

import timber.log.Timber

class UploadCompletionHandler(
    private val worker: UploadWorker,
    private val uri: Uri,
    private val filename: String,
    private val notificationId: Int
) : (Throwable?) -> Unit {

    override fun invoke(exception: Throwable?) {
        if (exception != null) {
            val message = exception.message ?: "Completion exception: $exception"
            FirebaseCrashlytics.getInstance().log(message)
            Timber.e(message)
            // invoke cannot suspend, so runBlocking holds the calling thread until the retried
            // upload returns.
            runBlocking {
                uploadRetry(
                    worker, uri, filename, notificationId
                )
            }
        }
    }
}
