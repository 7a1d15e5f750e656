/*
 * Saves and loads one WebContentContainer through StorageHandler, and setWebContent and
 * getWebContent pair up only because they share the same file key.
 */
package dk.oblarel.venue.services.webcontent

import android.content.Context
import dk.oblarel.venue.handlers.StorageHandler
import dk.oblarel.venue.models.venueapi.WebContent
import dk.oblarel.venue.models.venueapi.WebContentContainer

/**
 * Stores and reads the web content in local storage
 */
class WebContentService {
    companion object {
        /**
         * Store the given web content locally
         */
        fun setWebContent(context: Context, content: WebContentContainer) {
            // This key must match the one read in getWebContent, or stored content would never be
            // found.
            StorageHandler.getInstance(context).saveFile(WebContentContainer::class.java, content, "FILE_WEB_CONTENT")
        }

        fun getWebContent(context: Context): WebContentContainer {
            // If the read yields null, a container of three empty WebContent objects is returned,
            // so callers never receive null.
            return StorageHandler.getInstance(context)
                .readFile(WebContentContainer::class.java, "FILE_WEB_CONTENT") ?: WebContentContainer(WebContent(), WebContent(), WebContent())
        }
    }
}
