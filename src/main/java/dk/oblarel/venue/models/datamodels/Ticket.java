/*
 * Product that also carries a game, ticket types, seat collections and a background image path;
 * the two lists start empty.
 */
package dk.oblarel.venue.models.datamodels;

import java.util.ArrayList;
import java.util.List;

public class Ticket extends Product {
    private Game game;

    private List<TicketType> ticketTypes = new ArrayList<>();

    private List<SeatCollection> seatCollections = new ArrayList<>();

    private String backgroundimage;

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public List<TicketType> getTicketTypes() {
        return ticketTypes;
    }

    public void setTicketTypes(List<TicketType> ticketTypes) {
        this.ticketTypes = ticketTypes;
    }

    /**
     * Returns a view of the first count ticket types that is backed by the list, so count must lie
     * between 0 and the list size. A null list yields a new empty list instead.
     */
    public List<TicketType> getTicketTypes(int count) {
        if(ticketTypes != null)
            return ticketTypes.subList(0, count);
        return new ArrayList<>();
    }

    // The filter argument is ignored; all ticket types are returned
    public List<TicketType> getTicketTypes(String fieldFilterType) {
        return ticketTypes;
    }

    public List<SeatCollection> getSeatCollections() {
        return seatCollections;
    }

    public void setSeatCollections(List<SeatCollection> seatCollections) {
        this.seatCollections = seatCollections;
    }

    public String getBackgroundimage() {
        return backgroundimage;
    }
}
