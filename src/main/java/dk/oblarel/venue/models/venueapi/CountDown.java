/*
 * This holds read-only data for a countdown tile: the header, title, target time, background image
 * and tap action. The class has getters only and never assigns its fields itself.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;
import dk.oblarel.venue.models.appmodels.Onclick;

/**
 * A countdown to a target time, with what a tap does.
 */
public class CountDown extends BaseItem
{
    private String header;
    private String title;
    /**
     * The target time is kept as raw text; turning it into a time is left to whoever reads it.
     */
    private String targetDatetime;
    private String backgroundImage;
    private Onclick action;

    public String getHeader()
    {
        return header;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTargetDatetime()
    {
        return targetDatetime;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public Onclick getAction()
    {
        return action;
    }
}
