/*
 * Holds the AddressConfiguration list that Gson maps from the JSON key addressConfigurationList
 * through the @SerializedName and @Expose annotations; the getter and setter add no logic.
 */
package dk.oblarel.venue.models.venueapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressConfigurations {

    @SerializedName("addressConfigurationList")
    @Expose
    private List<AddressConfiguration> addressConfigurationList;

    public List<AddressConfiguration> getAddressConfigurationList() {
        return addressConfigurationList;
    }

    public void setAddressConfigurationList(List<AddressConfiguration> addressConfigurationList) {
        this.addressConfigurationList = addressConfigurationList;
    }
}
