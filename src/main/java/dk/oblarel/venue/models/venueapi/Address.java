package dk.oblarel.venue.models.venueapi;

import java.io.Serializable;

/**
 * One field of a customer's address, e.g. name or email.
 */
public class Address implements Serializable
{
    private String field;
    private String value;

    public String getField()
    {
        return field;
    }

    public void setField(String field)
    {
        this.field = field;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
