package dk.oblarel.venue.handlers

import android.content.Context
import dk.oblarel.venue.models.venueapi.Token

/**
 * The customer's login token (a JWT with the customer id), kept in the app's storage so that a
 * later start logs in with it. Setting null removes it.
 */
class TokenHandler private constructor(private val context: Context) {

    fun getJwtToken(): Token? {
        return StorageHandler.getInstance(context).readFile(Token::class.java, FILE_JWT_TOKEN)
    }

    fun setJwtToken(token: Token?) {
        // Null deletes the stored file instead of saving an empty token.
        if (token == null) {
            StorageHandler.getInstance(context).deleteFile(Token::class.java, FILE_JWT_TOKEN)
        } else {
            StorageHandler.getInstance(context).saveFile(Token::class.java, token, FILE_JWT_TOKEN)
        }
    }

    companion object {
        /**
         * The storage file name. Changing it loses every token already stored.
         */
        private const val FILE_JWT_TOKEN = "FILE_JWT_TOKEN"

        fun instance(context: Context): TokenHandler {
            // Uses the application context, so the handler never holds on to an activity. Each
            // call makes a new handler that reads storage afresh.
            return TokenHandler(context.applicationContext)
        }
    }
}
