/*
 * Customer record whose contact details live in a list of Address entries rather than in separate
 * fields. Each named getter looks up one field by key through getStringValue, while username is
 * returned directly.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

import java.util.ArrayList;

public class Customer extends BaseItem {
    /**
     * Returns the value of the first Address whose field equals the key, such as "city"; when the
     * list is null or no entry matches, it returns an empty string rather than null.
     */
    private String getStringValue(String field)
    {
        String value="";
        if (address!=null) {
            for (Address address1 : address) {
                if (address1.getField().equals(field))
                    return address1.getValue();
            }
        }
        return value;
    }
    public String getName() {
        return getStringValue("name");
    }
    public String getCompany()
    {
        return getStringValue("company");
    }

    public String getStreet()
    {
        return getStringValue("street");
    }

    public String getZipCode()
    {
        return getStringValue("zipCode");
    }

    public String getCity()
    {
        return getStringValue("city");
    }

    public String getCountryCode()
    {
        return getStringValue("countryCode");
    }

    public String getEmail()
    {
        return getStringValue("email");
    }
    public String getPhone()
    {
        return getStringValue("phone");
    }

    public String getUsername() {
        return username;
    }

    private String username;
    private ArrayList<Address> address;

    public ArrayList<Address> getAddress() {
        return address;
    }

}
