package dk.oblarel.venue.models.venueapi;

/**
 * The answer to a password reset.
 */
public class ResetPasswordResp
{
    /**
     * Null when the answer has no message.
     */
    private String message;

    public String getMessage()
    {
        return message;
    }
}
