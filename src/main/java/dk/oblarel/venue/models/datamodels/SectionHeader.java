package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

/**
 * The header of a section list.
 */
public class SectionHeader extends BaseItem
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
