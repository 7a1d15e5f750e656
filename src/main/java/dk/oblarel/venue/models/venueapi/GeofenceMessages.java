/*
 * Pairs two GeofenceMessage objects that Gson maps from the JSON keys "in" and "out"; either stays
 * null when its key is absent, and the accessors add no logic.
 */
package dk.oblarel.venue.models.venueapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeofenceMessages {

    @SerializedName("in")
    @Expose
    private GeofenceMessage in;

    @SerializedName("out")
    @Expose
    private GeofenceMessage out;

    public GeofenceMessage getIn() {
        return in;
    }

    public void setIn(GeofenceMessage in) {
        this.in = in;
    }

    public GeofenceMessage getOut() {
        return out;
    }

    public void setOut(GeofenceMessage out) {
        this.out = out;
    }

}
