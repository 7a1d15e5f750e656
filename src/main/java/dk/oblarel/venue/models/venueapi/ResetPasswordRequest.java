package dk.oblarel.venue.models.venueapi;

/**
 * A password reset for the customer with this email.
 */
public class ResetPasswordRequest
{
    /**
     * There is no getter; the email is set once, by the constructor.
     */
    private String email;

    public ResetPasswordRequest(String email)
    {
        this.email = email;
    }
}
