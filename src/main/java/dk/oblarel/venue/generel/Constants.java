package dk.oblarel.venue.generel;

/**
 * Constants shared by the app's screens and handlers.
 */
public final class Constants
{
    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private Constants()
    {
    }

    /**
     * How the customer logged in; passed between screens as its name (LOGIN_TYPE).
     */
    public enum LoginType
    {
        /**
         * Entries travel by name, so renaming one breaks values already passed between screens.
         */
        EMAIL,
        FACEBOOK,
        GOOGLE,
        TOKEN
    }
}
