/*
 * Request body for a new profile. The constructor fixes the password and client details, and the
 * address list is attached afterwards through setAddress. The class has no getters.
 */
package dk.oblarel.venue.models.venueapi;

import java.util.List;

/**
 * A new profile: password, client and the address fields.
 */
public class NewCustomer
{
    private String password;
    private String clientName;
    private String clientOS;
    private List<Address> address;

    public NewCustomer(String password, String clientName, String clientOS)
    {
        this.password = password;
        this.clientName = clientName;
        this.clientOS = clientOS;
    }

    public void setAddress(List<Address> address)
    {
        this.address = address;
    }
}
