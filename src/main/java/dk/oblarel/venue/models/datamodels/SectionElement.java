package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

/**
 * An element of a section list.
 */
public class SectionElement extends BaseItem
{
    /**
     * Null until set; this class has no setter.
     */
    private String title;

    public String getTitle()
    {
        return title;
    }
}
