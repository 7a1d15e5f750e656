package dk.oblarel.venue.models.venueapi;

/**
 * One field of a customer's address, e.g. name or email.
 */
public class Address
{
    /**
     * A field-value pair. Both are set through setters and may be null.
     */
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
