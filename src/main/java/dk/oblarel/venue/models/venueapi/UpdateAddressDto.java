package dk.oblarel.venue.models.venueapi;

/**
 * A change of one address field of the customer.
 */
public class UpdateAddressDto
{
    /**
     * The whole Address is sent; there is no getter, only the constructor sets it.
     */
    private Address address;

    public UpdateAddressDto(Address address)
    {
        this.address = address;
    }
}
