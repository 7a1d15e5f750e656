package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;
import java.util.List;

/**
 * A voucher; its codes are given when it is claimed. The expiry is an ISO string with an offset.
 */
public class Voucher extends BaseItem
{
    private String header;
    private String teaser;
    private String description;
    private String backgroundImage;
    /**
     * Kept as the ISO string with its offset; nothing here parses it, so a comparison needs a
     * parse that keeps the offset.
     */
    private String expireDatetime;
    private List<Integer> codeIds;

    public String getHeader()
    {
        return header;
    }

    public String getTeaser()
    {
        return teaser;
    }

    public String getDescription()
    {
        return description;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public String getExpireDatetime()
    {
        return expireDatetime;
    }

    public List<Integer> getCodeIds()
    {
        return codeIds;
    }

    /**
     * The only setter: the codes are given at claiming, so this is filled then.
     */
    public void setCodeIds(List<Integer> codeIds)
    {
        this.codeIds = codeIds;
    }
}
