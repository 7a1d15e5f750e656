/*
 * Wraps a list of integer ids; the default is an empty list, and the constructor and the setter
 * keep the given list by reference.
 */
package dk.oblarel.venue.models.datamodels;

import java.util.ArrayList;
import java.util.List;

public class SeenEvents {

    private List<Integer> seenIds = new ArrayList<>();

    public SeenEvents() {
    }

    public SeenEvents(List<Integer> seenIds) {
        this.seenIds = seenIds;
    }

    public List<Integer> getSeenIds() {
        return seenIds;
    }

    public void setSeenIds(List<Integer> seenIds) {
        this.seenIds = seenIds;
    }
}
