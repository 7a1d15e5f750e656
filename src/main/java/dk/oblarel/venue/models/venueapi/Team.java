package dk.oblarel.venue.models.venueapi;

/**
 * A team of an event, shown by its logo.
 */
public class Team
{
    /**
     * The name is kept beside the logo, which is what shows the team.
     */
    private String name;
    private String logo;

    public String getName()
    {
        return name;
    }

    public String getLogo()
    {
        return logo;
    }
}
