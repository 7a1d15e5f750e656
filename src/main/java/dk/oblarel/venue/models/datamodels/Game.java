package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

/**
 * The game that a ticket is for.
 */
public class Game extends BaseItem
{
    /**
     * Null until set; this class has no setter.
     */
    private String name;

    public String getName()
    {
        return name;
    }
}
