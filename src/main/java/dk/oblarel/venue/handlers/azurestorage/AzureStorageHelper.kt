package dk.oblarel.venue.handlers.azurestorage

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import dk.oblarel.venue.R
import dk.oblarel.venue.generel.VenueApplication
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Azure Files' Shared Key authorization (the string to sign, its HMAC-SHA256 with the account key
 * of R.string.azure_storage_account_key) and the local video files that are uploaded.
 */
object AzureStorageHelper {

    private const val ACCOUNT_NAME = "venuestorage"

    /**
     * The string to sign: the verb, the standard headers (only Content-Length is sent, empty
     * when it is 0 or absent), then the canonical x-ms headers and the canonical resource.
     */
    fun getSigningString(verb: String, contentLength: String = "", canonicalHeaders: String, canonicalResource: String): String {
        // A length of "0" is signed as an empty line, so a zero-length request signs the same as
        // one with no length.
        val length = if (contentLength == "0") "" else contentLength
        // The verb comes first, then eleven standard header lines, of which only Content-Length
        // (the third) is filled. Date stays empty because x-ms-date is sent. The canonical headers
        // and resource close the string.
        return "$verb\n\n\n$length\n\n\n\n\n\n\n\n\n$canonicalHeaders\n$canonicalResource"
    }

    fun getCanonicalHeadersString(date: Date): String {
        // Lower-case names in alphabetical order, one per line. The values signed here must equal
        // the headers actually sent.
        return "x-ms-date:${getDateHeaderText(date)}\nx-ms-version:2018-11-09"
    }

    fun getAuthorizationHeader(signingString: String): String {
        // The account key is stored base64-encoded and is decoded to raw bytes for the HMAC.
        val key = Base64.decode(VenueApplication.getInstance().getString(R.string.azure_storage_account_key), Base64.DEFAULT)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        // NO_WRAP keeps line breaks out of the header value.
        val signature = Base64.encodeToString(mac.doFinal(signingString.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return "SharedKey $ACCOUNT_NAME:$signature"
    }

    /** RFC 1123 in GMT, e.g. "Mon, 14 Dec 2026 09:30:00 GMT". */
    fun getDateHeaderText(date: Date): String {
        // Locale.US keeps day and month names in English whatever the device language. A new
        // formatter is built per call because SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(date)
    }

    /** A unique name on the share, with the extension of the file's type. */
    fun filenameFactory(context: Context, uri: Uri): String {
        val type = context.contentResolver.getType(uri)
        // When the type gives no extension, the text after the last dot of the path is used, so
        // "clip.mov" gives "mov". A segment without a dot, or no segment at all, gives "mp4".
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: uri.lastPathSegment?.substringAfterLast('.', "mp4") ?: "mp4"
        return "${UUID.randomUUID()}.$extension"
    }

    fun getInputReaderFromUri(context: Context, uri: Uri): InputStream {
        // Throws NullPointerException when the resolver returns no stream, rather than returning
        // null.
        return context.contentResolver.openInputStream(uri)!!
    }

    @JvmStatic
    fun deleteLocalFile(context: Context, uri: Uri) {
        context.contentResolver.delete(uri, null, null)
    }

    /** An empty file in the app's videos directory, shared through the app's FileProvider. */
    @JvmStatic
    fun createTempLocalFile(context: Context): Uri {
        val dir = File(context.filesDir, "videos")
        // Does nothing when the directory already exists.
        dir.mkdirs()
        val file = File.createTempFile(UUID.randomUUID().toString(), ".mp4", dir)
        // The authority must match the app's FileProvider, and its paths must cover files/videos.
        // Otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.applicationContext.packageName + ".fileprovider", file)
    }
}
