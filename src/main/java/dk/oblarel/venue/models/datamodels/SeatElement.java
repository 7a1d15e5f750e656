package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

/**
 * One seat of a seat collection; it is shown by its name.
 */
public class SeatElement extends BaseItem
{
    private String name;

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        // Returns the name, so anything printing the object shows the seat's name. This may be
        // null.
        return name;
    }
}
