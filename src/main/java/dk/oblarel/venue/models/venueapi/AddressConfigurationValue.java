package dk.oblarel.venue.models.venueapi;

import java.io.Serializable;

/**
 * One value that an address field of the enum type can take.
 */
public class AddressConfigurationValue implements Serializable
{
    /**
     * Both strings may be null. Neither is derived from the other.
     */
    private String value;
    private String name;

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }
}
