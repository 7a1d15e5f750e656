/*
 * Manages a webviewfiles folder under the app's private files directory. createTempWebviewFile
 * makes uniquely named .jpg files there and hands them out as FileProvider content URIs.
 * cleanWebviewFilesDir deletes the folder's entries. Both reach the folder through
 * getWebviewFilesDir, which creates it on demand.
 */
package dk.oblarel.venue.widget.webview

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.UUID
import timber.log.Timber

class VenueWebViewHelper {
    companion object {
        @JvmStatic
        fun cleanWebviewFilesDir(context: Context) {
            val dir: File = getWebviewFilesDir(context)
            // list() returns null when the path is not a readable directory, and then nothing is
            // deleted.
            val files = dir.list() ?: return
            for (file in files) {
                // The delete result is ignored, so a file that cannot be removed stays without any
                // notice.
                File(dir, file).delete()
            }
        }

        private fun getWebviewFilesDir(context: Context): File {
            val dir = context.filesDir
            val webviewfiles = File(dir, "webviewfiles")
            if (!webviewfiles.exists()) {
                // A failed mkdir is only logged, and the path is still returned, so callers fail
                // later when they use it.
                val mkdir = webviewfiles.mkdir()
                if (!mkdir) {
                    val errorMessage = "Unable to create directory for temp webview files"
                    Timber.e(errorMessage)
                    FirebaseCrashlytics.getInstance().log(errorMessage)
                }
            }
            return webviewfiles
        }

        @JvmStatic
        fun createTempWebviewFile(context: Context): Uri? {
            return try {
                val outputDirectory = getWebviewFilesDir(context)
                // A random UUID prefix plus the extra characters createTempFile adds keeps each
                // name unique.
                val file: File = File.createTempFile(
                    UUID.randomUUID().toString(),
                    ".jpg",
                    outputDirectory
                )
                // The authority is built from the application package name plus .fileprovider.
                FileProvider.getUriForFile(
                    context,
                    context.applicationContext.packageName.toString() + ".fileprovider",
                    file
                )
            } catch (exception: Exception) {
                // Any failure, whether in creating the file or in building its URI, makes the
                // method return null instead of throwing.
                Timber.e(exception)
                FirebaseCrashlytics.getInstance()
                    .log("Unable to create temp local file for video")
                null
            }
        }
    }
}
