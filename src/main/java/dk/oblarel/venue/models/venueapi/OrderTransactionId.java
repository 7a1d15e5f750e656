/*
 * Subclass of BaseItem with no added members; carries only inherited state.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

public class OrderTransactionId extends BaseItem {
}
