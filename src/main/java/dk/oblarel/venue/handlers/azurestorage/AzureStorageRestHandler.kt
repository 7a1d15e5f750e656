/*
 * Talks to the Azure Files REST API for one storage account: it lists, creates and deletes shares,
 * and it creates, lists, downloads, deletes and uploads files. Each request method takes the time
 * once. It builds a Shared Key string-to-sign from the verb, the canonical x-ms headers and the
 * canonical resource, turns it into an Authorization header, and sends the same date text as
 * x-ms-date so the server's signature matches. An upload first makes sure the share exists, then
 * creates an empty file of the full length, and then passes the bytes to AzureStorageUploadJob.
 * Failed responses log their error body through logIfError.
 */
package dk.oblarel.venue.handlers.azurestorage

import dk.oblarel.venue.R
import dk.oblarel.venue.generel.VenueApplication
import dk.oblarel.venue.handlers.azurestorage.dto.ListDirectoriesAndFilesDto
import dk.oblarel.venue.handlers.azurestorage.dto.ShareDto
import dk.oblarel.venue.handlers.azurestorage.dto.SharesDto
import dk.oblarel.venue.handlers.azurestorage.upload.AzureStorageUploadHelper
import dk.oblarel.venue.handlers.azurestorage.upload.AzureStorageUploadJob

import java.io.IOException
import java.io.InputStream
import java.util.Date

import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

import timber.log.Timber

object AzureStorageRestHandler {

  // Progress value reported to onProgress when an upload fails
  const val UPLOADFILE_ERROR_PROGRESS = -999.0;

  /**
   * Begins every canonical resource string, so it must name the account that BASE_URL addresses,
   * or the server computes a different signature.
   */
  private const val ACCOUNT_NAME = "venuestorage"

  // The storage account's address is a setting (R.string.azure_storage_url)
  private val BASE_URL =
    VenueApplication.getInstance().getString(R.string.azure_storage_url)

  /**
   * The share-taking methods default to this name, while the file methods always use it.
   */
  private const val SHARE_NAME = "mobilevideos"

  private val mHttpClient: OkHttpClient = OkHttpClient().newBuilder()
    .addInterceptor(HttpLoggingInterceptor())
    .build()

  /**
   * Built when the object is first used, so BASE_URL must be a valid base URL by then; Retrofit's
   * builder throws on an invalid one. Retrofit asks converter factories in the order they were
   * added.
   */
  private val mAzureStorage: IAzureStorageInterface = Retrofit.Builder()
    .baseUrl(BASE_URL)
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .addConverterFactory(SimpleXmlConverterFactory.create())
    .addConverterFactory(ScalarsConverterFactory.create())
    .client(mHttpClient)
    .build()
    .create(IAzureStorageInterface::class.java)

  suspend fun getShares(): SharesDto {
    // One Date serves both the signature and the x-ms-date header; two separate Date() calls could
    // fall in different seconds and break authentication.
    val dateTime = Date()
    // Query parameters go into the canonical resource as newline-separated name:value lines after
    // the path; here that is comp:list on the account root.
    val signature = AzureStorageHelper.getSigningString(
      verb = "GET",
      canonicalHeaders = AzureStorageHelper.getCanonicalHeadersString(dateTime),
      canonicalResource = "/$ACCOUNT_NAME/\ncomp:list"
    )

    val authorizationHeader = AzureStorageHelper.getAuthorizationHeader(signature)
    val response = mAzureStorage.getShares(
      authorization = authorizationHeader,
      dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
      version = "2018-11-09"
    )

    logIfError(response)
    // On a failed response the body is null, so this throws NullPointerException after the error
    // is logged.
    return response.body()!!
  }

  /**
   * Signs restype:share on the share path; the result is only true or false, and the error body is
   * logged.
   */
  suspend fun createShare(shareName: String = SHARE_NAME): Boolean {
      val dateTime = Date()
      val signature = AzureStorageHelper.getSigningString(
        verb = "PUT",
        canonicalHeaders = AzureStorageHelper.getCanonicalHeadersString(dateTime),
        canonicalResource = "/$ACCOUNT_NAME/$shareName\nrestype:share"
      )

      val response = mAzureStorage.createShare(
        shareName = shareName,
        authorization = AzureStorageHelper.getAuthorizationHeader(signature),
        dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
        version = "2018-11-09"
      )

      logIfError(response)
      return response.isSuccessful
    }

  /**
   * Looks the share up by name, creates it if it is absent, then lists again to get its DTO. The
   * Boolean from createShare is not checked, so if the share still isn't listed, the final !!
   * throws.
   */
  suspend fun getOrCreateShare(shareName: String = SHARE_NAME): ShareDto {
    var shareDto: ShareDto? = null
    for (share: ShareDto in getShares().shares) {
      if (share.name == shareName) {
        shareDto = share
        break
      }
    }
    if (shareDto != null) {
      return shareDto
    }
    createShare(shareName)

    for (share: ShareDto in getShares().shares) {
      if (share.name == shareName) {
        shareDto = share
        break
      }
    }

    return shareDto!!
  }

  suspend fun deleteShare(shareName: String = SHARE_NAME): Boolean {
    val dateTime = Date()
    val signature = AzureStorageHelper.getSigningString(
      verb = "DELETE",
      canonicalHeaders = AzureStorageHelper.getCanonicalHeadersString(dateTime),
      canonicalResource = "/$ACCOUNT_NAME/$shareName\nrestype:share"
    )

    val response = mAzureStorage.deleteShare(
      shareName = shareName,
      authorization = AzureStorageHelper.getAuthorizationHeader(signature),
      dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
      version = "2018-11-09"
    )

    logIfError(response)
    return response.isSuccessful
  }

  /**
   * Creates an empty file of the given length; its content is written later by range puts. The
   * x-ms headers are written inline because this request adds x-ms-content-length and x-ms-type,
   * kept in sorted order with x-ms-date and x-ms-version.
   */
  suspend fun createFile(filename: String, contentLength: String): Boolean {
    val dateTime = Date()
    val signature = AzureStorageHelper.getSigningString(
      verb = "PUT",
      canonicalHeaders = "x-ms-content-length:$contentLength\nx-ms-date:${AzureStorageHelper.getDateHeaderText(dateTime)}\nx-ms-type:file\nx-ms-version:2018-11-09",
      canonicalResource = "/$ACCOUNT_NAME/$SHARE_NAME/$filename"
    )

    val response = mAzureStorage.createFile(
      shareName = SHARE_NAME,
      filename = filename,
      contentLength = contentLength,
      authorization = AzureStorageHelper.getAuthorizationHeader(signature),
      dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
      version = "2018-11-09"
    )

    logIfError(response)
    return response.isSuccessful
  }

  /**
   * Lists the share's root directory; the canonical resource keeps the trailing slash and the
   * parameters in sorted order (comp before restype).
   */
  suspend fun listDirectoriesAndFiles(shareName: String = SHARE_NAME): ListDirectoriesAndFilesDto {
      val dateTime = Date()
      val signature = AzureStorageHelper.getSigningString(
        verb = "GET",
        canonicalHeaders = AzureStorageHelper.getCanonicalHeadersString(dateTime),
        canonicalResource = "/$ACCOUNT_NAME/$shareName/\ncomp:list\nrestype:directory"
      )

      val authorizationHeader = AzureStorageHelper.getAuthorizationHeader(signature)
      val response = mAzureStorage.listDirectoriesAndFiles(
        shareName = shareName,
        authorization = authorizationHeader,
        dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
        version = "2018-11-09"
      )

      logIfError(response)
      return response.body()!!
    }

  suspend fun deleteFile(filename: String): Boolean {
    val dateTime = Date()
    val signature = AzureStorageHelper.getSigningString(
      verb = "DELETE",
      canonicalHeaders = AzureStorageHelper.getCanonicalHeadersString(dateTime),
      canonicalResource = "/$ACCOUNT_NAME/$SHARE_NAME/$filename"
    )

    val response = mAzureStorage.deleteFile(
      shareName = SHARE_NAME,
      filename = filename,
      authorization = AzureStorageHelper.getAuthorizationHeader(signature),
      dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
      version = "2018-11-09"
    )

    logIfError(response)
    return response.isSuccessful
  }

  /**
   * Reads the whole stream into memory to learn its length, so a 20 MB video becomes a 20 MB
   * array. The value of the if/else becomes the result: the upload job's Boolean on success, or
   * false.
   */
  suspend fun uploadFile(
    filename: String,
    reader: InputStream,
    onProgress: (Double) -> Unit
  ): Boolean {
    return try {
      val content = reader.readBytes()
      val contentLength = content.size
      getOrCreateShare()
      if (createFile(filename, "$contentLength")) {
        val uploadJob = AzureStorageUploadJob(AzureStorageUploadHelper.chunkFactory(contentLength))
        uploadJob.startUploadJob(filename, content.inputStream(), onProgress)
      }
      else {
        // The file may exist with its full length but no content, so it is deleted after the error
        // progress is reported.
        onProgress(UPLOADFILE_ERROR_PROGRESS)
        deleteFile(filename)
        false
      }
    } catch (e: Exception) {
      Timber.e(e)
      onProgress(UPLOADFILE_ERROR_PROGRESS)
      false
    }
  }

  /**
   * Azure treats x-ms-range as inclusive, so bytes.size should equal byteEnd - byteStart + 1. For
   * example, a first 4 MiB chunk uses 0-4194303 with 4194304 bytes. Unlike the other calls,
   * Content-Length is part of the string-to-sign here.
   */
  suspend fun uploadFileChunk(
    filename: String,
    bytes: ByteArray,
    byteStart: Int,
    byteEnd: Int
  ): Boolean {
    val dateTime = Date()
    val bytesRange = "bytes=$byteStart-$byteEnd"
    val signature = AzureStorageHelper.getSigningString(
      verb = "PUT",
      contentLength = "${bytes.size}",
      canonicalHeaders = "x-ms-date:${AzureStorageHelper.getDateHeaderText(dateTime)}\nx-ms-range:$bytesRange\nx-ms-version:2018-11-09\nx-ms-write:update",
      canonicalResource = "/$ACCOUNT_NAME/$SHARE_NAME/$filename\ncomp:range"
    )

    val dataChunk = bytes.toRequestBody()
    val response = mAzureStorage.putRange(
      shareName = SHARE_NAME,
      filename = filename,
      fileContent = dataChunk,
      range = bytesRange,
      contentLength = bytes.size,
      authorization = AzureStorageHelper.getAuthorizationHeader(signature),
      dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
      version = "2018-11-09"
    )

    logIfError(response)
    return response.isSuccessful
  }

  @Throws(IOException::class)
  suspend fun getFile(filename: String): ByteArray {
    val dateTime = Date()
    val signature = AzureStorageHelper.getSigningString(
      verb = "GET",
      canonicalHeaders = AzureStorageHelper.getCanonicalHeadersString(dateTime),
      canonicalResource = "/$ACCOUNT_NAME/$SHARE_NAME/$filename"
    )

    val response = mAzureStorage.getFile(
      shareName = SHARE_NAME,
      filename = filename,
      authorization = AzureStorageHelper.getAuthorizationHeader(signature),
      dateHeader = AzureStorageHelper.getDateHeaderText(dateTime),
      version = "2018-11-09"
    )

    logIfError(response)
    return response.body()!!.bytes()
  }

  /**
   * Error bodies are logged as warnings rather than thrown; string() consumes the body, so it can
   * be read only once.
   */
  private fun logIfError(response: Response<*>) {
    if (!response.isSuccessful) {
      Timber.w(response.errorBody()?.string())
    }
  }
}
