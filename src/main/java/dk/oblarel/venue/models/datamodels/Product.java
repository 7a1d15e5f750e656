package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

/**
 * Base of the app's products (tickets, sales products), identified by id.
 */
public class Product extends BaseItem
{
}
