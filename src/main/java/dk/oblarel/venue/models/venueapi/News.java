/*
 * Read-only news item: the title, body, image reference and tap action are exposed only through
 * getters, and the id comes from BaseItem.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;
import dk.oblarel.venue.models.appmodels.Onclick;

/**
 * A news item, with what a tap does.
 */
public class News extends BaseItem
{
    private String title;
    private String body;
    private String image;
    /**
     * Of type Onclick from the app models, so the tap behaviour is defined outside this class.
     */
    private Onclick action;

    public String getTitle()
    {
        return title;
    }

    public String getBody()
    {
        return body;
    }

    public String getImage()
    {
        return image;
    }

    public Onclick getAction()
    {
        return action;
    }
}
