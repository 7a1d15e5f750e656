/*
 * Runs a background WorkManager job that uploads a video, given by a URI in the input data, to
 * Azure Storage while showing a foreground notification with progress and a cancel action. doWork
 * derives the remote file name and a random notification id, then runs doUpload in a child
 * coroutine. doUpload streams the file through AzureStorageRestHandler and ends in
 * setResultSuccess or setResultFailure. Both paths delete the local file, and failure also removes
 * the remote file. The notification manager field is set at the start of doUpload, and every
 * notification helper depends on it.
 */
package dk.oblarel.venue.handlers.azurestorage.upload

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.oblarel.venue.R
import dk.oblarel.venue.handlers.azurestorage.AzureStorageHelper
import dk.oblarel.venue.handlers.azurestorage.AzureStorageRestHandler
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class UploadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    /**
     * Assigned at the start of doUpload. createChannel and each notify or cancel call read it, so
     * none of them may run before that assignment.
     */
    private lateinit var mNotificationManager: NotificationManager

    override suspend fun doWork(): Result = coroutineScope {
        val videoUri =
            Uri.parse(inputData.getString(EXTRAS_URI))

        val filename = AzureStorageHelper.filenameFactory(applicationContext, videoUri)

        // One id is shared by the foreground notification and its progress updates, so each update
        // replaces the same notification instead of stacking new ones.
        val notificationId = Random.nextInt()

        val job = async { doUpload(videoUri, filename, notificationId)}

        // The handler gets a non-null cause when the upload job fails or is cancelled, so a
        // cancelled upload also runs the failure cleanup. runBlocking is needed because this
        // handler is not a suspend context, while setResultFailure suspends.
        job.invokeOnCompletion { exception ->
            exception?.let {
                val msg = it.message ?: "Completion exception: $it"
                FirebaseCrashlytics.getInstance().log(msg)
                Timber.e(msg)

                runBlocking {
                    setResultFailure(videoUri, filename, notificationId)
                }
            }
        }

        // Rethrows any failure of the upload job, which fails the work
        job.await()

        // Reached only when the upload job completed without throwing.
        Result.success()
    }

    internal suspend fun doUpload(videoUri: Uri, filename: String, notificationId: Int) {
        try {
            mNotificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Must come after the manager assignment, since createForegroundInfo creates the
            // channel through that field.
            setForeground(createForegroundInfo(notificationId))

            val inputReader = AzureStorageHelper.getInputReaderFromUri(applicationContext, videoUri)
            val uploadSuccessful = AzureStorageRestHandler.uploadFile(
                filename,
                inputReader
            ) { percent: Double ->
                if (percent != -999.0) {
                    showUploadProgressNotification(notificationId, percent)
                }
            }

            if (uploadSuccessful) {
                setResultSuccess(videoUri, filename, notificationId)
            } else {
                setResultFailure(videoUri, filename, notificationId)
            }
        } catch (e: Exception) {
            // Any exception from opening the file, uploading or notifying lands here and leads to
            // the same cleanup as an upload that returned false.
            FirebaseCrashlytics.getInstance().log(e.message ?: "Unhandled exception: $e")
            Timber.e(e)

            setResultFailure(videoUri, filename, notificationId)
        }
    }

    private fun setResultSuccess(videoUri: Uri, filename: String, notificationId: Int) {
        // On success only the local copy is deleted, and the uploaded remote file stays in place.
        AzureStorageHelper.deleteLocalFile(applicationContext, videoUri)

        val msg = applicationContext.getString(R.string.notification_video_upload_finished)
        showUploadFinishedNotification(notificationId, msg)
    }

    internal suspend fun setResultFailure(videoUri: Uri, filename: String, notificationId: Int) {
        AzureStorageHelper.deleteLocalFile(applicationContext, videoUri)

        // Any file left on Azure Storage after a failed upload is invalid,
        // so it is removed.
        val deleteFileSuccess = AzureStorageRestHandler.deleteFile(filename)
        if (!deleteFileSuccess) {
            val msg =
                "Failed to delete file on Azure after a failed upload. Will cause an invalid file to exist on Azure Storage"
            Timber.w(msg)
            FirebaseCrashlytics.getInstance().log(msg)
        }

        val msg = applicationContext.getString(R.string.notification_video_upload_failed)
        showUploadFinishedNotification(notificationId, msg)
    }

    internal fun showUploadProgressNotification(notificationId: Int, percent: Double) {
        val builder = notificationBuilderFactory()
        // addCancelButton returns the same builder, so setProgress applies to it. For example, a
        // percent of 42.6 rounds to 43 out of a maximum of 100, shown as a determinate bar.
        addCancelButton(builder)
            .setProgress(100, percent.roundToInt(), false)

        mNotificationManager.notify(notificationId, builder.build())
    }

    private fun showUploadFinishedNotification(notificationId: Int, message: String) {
        // The ongoing progress notification is removed first. The finished message is then posted
        // under a new random id as a dismissable, non-ongoing notification.
        mNotificationManager.cancel(notificationId)

        val builder = notificationBuilderFactory()
            .setOngoing(false)
            .setContentText(message)
            .setAutoCancel(true)

        mNotificationManager.notify(Random.nextInt(), builder.build())
    }

    private fun createForegroundInfo(notificationId: Int): ForegroundInfo {
        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }

        val builder = notificationBuilderFactory()
        addCancelButton(builder)
        return ForegroundInfo(notificationId, builder.build())
    }

    private fun addCancelButton(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        val intent: PendingIntent =
            WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)
        builder.addAction(
            android.R.drawable.ic_delete,
            applicationContext.getString(R.string.button_cancel),
            intent
        )
        return builder
    }

    private fun notificationBuilderFactory(): NotificationCompat.Builder {
        // This channel id string must match the one used in createChannel so the notification is
        // posted to that channel.
        return NotificationCompat.Builder(applicationContext, "VIDEO_UPLOAD_CHANNEL_ID")
            .setContentTitle(applicationContext.resources.getString(R.string.notification_video_upload_title))
            .setTicker(applicationContext.resources.getString(R.string.notification_video_upload_title))
            .setContentText(applicationContext.resources.getString(R.string.notification_video_upload_message))
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setOngoing(true)
    }

    private fun createChannel() {
        val name = applicationContext.resources.getString(R.string.notification_video_upload_title)
        val description =
            applicationContext.resources.getString(R.string.notification_video_upload_title)

        // Low importance lets the notification appear without making a sound.
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel("VIDEO_UPLOAD_CHANNEL_ID", name, importance)
        mChannel.description = description

        mNotificationManager.createNotificationChannel(mChannel)
    }

    companion object {
        const val EXTRAS_URI = ""
    }
}
