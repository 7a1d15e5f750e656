/*
 * Holds a named sellable category and its image as a BaseItem.
 */
package dk.oblarel.venue.models.venueapi

import dk.oblarel.venue.models.venueapi.base.BaseItem

data class SellableCategory(
    val name: String,
    val image: String
): BaseItem()
