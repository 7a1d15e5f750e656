package dk.oblarel.venue.handlers.azurestorage

import dk.oblarel.venue.handlers.azurestorage.dto.ListDirectoriesAndFilesDto
import dk.oblarel.venue.handlers.azurestorage.dto.SharesDto
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit calls against the Azure Files REST API. Callers supply Authorization and x-ms-date for
 * every request. The Shared Key signature covers the x-ms-* headers, so it must be computed over
 * the same date and version sent here. Since each call returns Response, HTTP errors do not throw,
 * and callers must check isSuccessful.
 */
interface IAzureStorageInterface {

    /**
     * Header values for file creation. They are sent as literal strings, so their spelling must
     * match what the service expects.
     */
    companion object {
        /**
         * Service attribute value for a file with no special attributes.
         */
        const val CREATEFILE_ATTRIBUTES = "FILE_ATTRIBUTE_NORMAL"
        /**
         * Default for createFile's x-ms-type header. createFile only reserves contentLength bytes,
         * and content is written afterwards with putRange.
         */
        const val CREATEFILE_TYPE = "file"
        /**
         * "now" asks the service to stamp the time itself instead of the client sending a
         * timestamp.
         */
        const val CREATEFILE_CREATIONTIME = "now"
        const val CREATEFILE_LASTWRITETIME = "now"
    }

    /***
     * Create file
     * share = share name
     * filename = filename. Can be path to file inside subdirectories.
     * contentlength = size of file you wish to create.
     */
    @PUT("/{share}/{filename}")
    suspend fun createFile(
        @Path("share") shareName: String,
        @Path("filename") filename: String,
        @Header("x-ms-content-length") contentLength: String,
        @Header("x-ms-type") type: String = CREATEFILE_TYPE,
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<Void>

    /***
     * Create share
     * share = share name
     * authorization = authorization header for the request.
     * date = header for request.
     * version = optional. specifies the version of the rest api to use. default is 2018-11-09
     */
    @PUT("/{share}?restype=share")
    suspend fun createShare(
        @Path("share") shareName: String,
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<Void>

    /***
     * Delete file inside of share.
     * share = share name
     * filename = filename. Can be path to file inside subdirectories.
     */
    @DELETE("/{share}/{filename}")
    suspend fun deleteFile(
        @Path("share") shareName: String,
        @Path("filename") filename: String,
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<Void>

    /***
     * Delete share
     * share = share name
     */
    @DELETE("/{share}?restype=share")
    suspend fun deleteShare(
        @Path("share") shareName: String,
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<Void>

    /***
     * Get file
     * share = share name
     * filename = filename. Can be path to file inside subdirectories.
     */
    @GET("/{share}/{filename}")
    suspend fun getFile(
        @Path("share") shareName: String,
        @Path("filename") filename: String,
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<ResponseBody>

    /***
     * Get shares
     */
    @GET("/?comp=list")
    suspend fun getShares(
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<SharesDto>

    /***
     * List directories and files
     * share = share name
     */
    @GET("/{share}/?restype=directory&comp=list")
    suspend fun listDirectoriesAndFiles(
        @Path("share") shareName: String,
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<ListDirectoriesAndFilesDto>

    /***
     * Put range
     * share = share name
     * filename = filename. Can be path to file inside subdirectories.
     * filecontent = the actual file. Must be uploaded in a RequestBody.
     * range = location in file for putting filecontent.
     * msWrite = what to do at the location. (update/create) (delete/clear)
     * contentLength = length of filecontent body. (filesize basically).
     */
    @PUT("/{share}/{filename}?comp=range")
    suspend fun putRange(
        @Path("share") shareName: String,
        @Path("filename") filename: String,
        @Body fileContent: RequestBody,
        @Header("x-ms-range") range: String,
        @Header("x-ms-write") msWrite: String = "update",
        @Header("Content-Length") contentLength: Int,
        @Header("Authorization") authorization: String,
        @Header("x-ms-date") dateHeader: String,
        @Header("x-ms-version") version: String = "2018-11-09"
    ): Response<Void>
}
