/*
 * Subclass of BaseItem that adds no fields or methods of its own.
 */
package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

public class PaymentInfo extends BaseItem {

}
