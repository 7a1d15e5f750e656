/*
 * Orders Message objects in ascending order of their sent time, so sorting a list with it puts the
 * smallest sent time first.
 */
package dk.oblarel.venue.utils;

import dk.oblarel.venue.models.venueapi.Message;

import java.util.Comparator;

public class MessageSentTimeComparator implements Comparator<Message> {

    public MessageSentTimeComparator() {
        super();
    }

    @Override
    public int compare(Message lhs, Message rhs) {
        return lhs.getSentTime().compareTo(rhs.getSentTime());
    }

}
