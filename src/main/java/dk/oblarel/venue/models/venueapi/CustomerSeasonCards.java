package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

import java.util.List;

/**
 * The customer's season cards of one season.
 */
public class CustomerSeasonCards extends BaseItem
{
    private String name;
    private List<SeasonCard> seasoncards;

    /**
     * A copy with the same id and name and the same card list.
     */
    public CustomerSeasonCards(CustomerSeasonCards other)
    {
        this.id = other.id;
        this.name = other.name;
        // The list is shared, not copied. Changing its contents changes the original too, while
        // setSeasoncards on the copy replaces only the copy's reference.
        this.seasoncards = other.seasoncards;
    }

    public String getName()
    {
        return name;
    }

    public List<SeasonCard> getSeasoncards()
    {
        return seasoncards;
    }

    public void setSeasoncards(List<SeasonCard> seasoncards)
    {
        this.seasoncards = seasoncards;
    }
}
