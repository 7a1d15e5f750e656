/*
 * Describes where one seat is, from hall and stand down through section, row and seat, along with
 * a list of entrances. It has getters only, and no setter or constructor here assigns its fields.
 */
package dk.oblarel.venue.models.venueapi;

import java.io.Serializable;
import java.util.List;

/**
 * The seat of a season card.
 */
public class Seats implements Serializable
{
    private String hall;
    private String stand;
    private String section;
    private String row;
    private String seat;
    private List<String> entrance;

    public String getHall()
    {
        return hall;
    }

    public String getStand()
    {
        return stand;
    }

    public String getSection()
    {
        return section;
    }

    public String getRow()
    {
        return row;
    }

    public String getSeat()
    {
        return seat;
    }

    public List<String> getEntrance()
    {
        return entrance;
    }
}
