package dk.oblarel.venue.models.venueapi;

/**
 * The email of the customer that a season card is lent to.
 */
public class LendSeasonCardDto
{
    /**
     * There is no getter; the email is set once, by the constructor.
     */
    private String email;

    public LendSeasonCardDto(String email)
    {
        this.email = email;
    }
}
