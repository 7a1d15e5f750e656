package dk.oblarel.venue.models.venueapi;

/**
 * A login with email and password; the app fills in the client.
 */
public class Login
{
    private String username;
    private String password;
    /**
     * Null until the setters below are called.
     */
    private String clientName;
    private String clientOS;

    public Login(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public void setClientName(String clientName)
    {
        this.clientName = clientName;
    }

    public void setClientOS(String clientOS)
    {
        this.clientOS = clientOS;
    }
}
