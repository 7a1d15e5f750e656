/*
 * Read-only holder for one listed event. Every field is private with a getter and no setter, and
 * no constructor assigns them, so values are set from outside the class. The id comes from
 * BaseItem.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

/**
 * An event (a game) as the venue API lists it; its times are ISO strings with an offset.
 */
public class Event extends BaseItem
{
    private String title;
    private String venue;
    private String address;
    /**
     * Kept as the raw string; getStartTime returns it unparsed, so callers must parse it
     * themselves.
     */
    private String startTime;
    private String backgroundImage;
    private String url;
    /**
     * Either team stays null if it was never populated, and its getter returns that null as is.
     */
    private Team homeTeam;
    private Team guestTeam;

    public String getTitle()
    {
        return title;
    }

    public String getVenue()
    {
        return venue;
    }

    public String getAddress()
    {
        return address;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public String getUrl()
    {
        return url;
    }

    public Team getHomeTeam()
    {
        return homeTeam;
    }

    public Team getGuestTeam()
    {
        return guestTeam;
    }
}
