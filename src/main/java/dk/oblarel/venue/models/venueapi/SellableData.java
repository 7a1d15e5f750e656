/*
 * Read-only header, description and image reference with getters only and no id.
 */
package dk.oblarel.venue.models.venueapi;

/**
 * The texts and image of a sellable.
 */
public class SellableData
{
    private String header;
    private String description;
    private String image;

    public String getHeader()
    {
        return header;
    }

    public String getDescription()
    {
        return description;
    }

    public String getImage()
    {
        return image;
    }
}
