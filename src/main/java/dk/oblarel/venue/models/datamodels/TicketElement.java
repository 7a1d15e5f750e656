/*
 * Flattens either a ticket or a season card, together with an event, into one set of display
 * fields. The ticket constructor fills the ticket name, formatted start time, address, barcode,
 * dining and added products. The season card constructor instead fills the owner name, seat list
 * and source object, and leaves start time, ticket name, address and barcode null. Both copy the
 * id, entrance, section as tribune, row, seat, QR code and venue name. getBarcode falls back to
 * the QR code, so a season card still yields a code there.
 */
package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;
import dk.oblarel.venue.models.venueapi.AddedProduct;
import dk.oblarel.venue.models.venueapi.Dining;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.models.venueapi.SeasonCard;
import dk.oblarel.venue.models.venueapi.Seats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * TicketElement combines ticket or season card data with event data.
 */
public class TicketElement extends BaseItem {
    /**
     * Stored exactly as passed to the constructor; this class gives the number no meaning.
     */
    private int productType;
    private String gameName;
    private String ownerName;

    private String ticketName;
    private String startTime;
    private String stadiumName;
    private String address;
    private String entrance;
    private String tribune;
    private String row;
    private String seat;

    private List<Seats> seats;

    private String qrCode;
    private String barcode;

    /**
     * Set to the season card by that constructor and left null by the ticket constructor.
     */
    private Object sourceObject;

    private Dining dining;

    private List<AddedProduct> addedProducts;

    public TicketElement() {

    }

    /**
     * Fully qualified because this package has its own Ticket class; the API ticket is the one
     * read here.
     */
    public TicketElement(dk.oblarel.venue.models.venueapi.Ticket ticket, Event event, int productType) {
        this.id = ticket.getId();
        this.productType = productType;
        this.gameName = event.getTitle();
        this.ticketName = ticket.getName();
        // Ends up null when the event's start time cannot be parsed.
        this.startTime = StringDateFormatter(event.getStartTime());
        this.stadiumName = event.getVenue();
        this.address = event.getAddress();
        this.entrance = ticket.getEntrance();
        // The ticket's section is kept in the tribune field.
        this.tribune = ticket.getSection();
        this.row = ticket.getRow();
        this.seat = ticket.getSeat();
        this.qrCode = ticket.getQrcode();
        this.barcode = ticket.getBarcode();
        this.addedProducts = ticket.getAddedProducts();
        this.dining = ticket.getDining();
    }

    public TicketElement(SeasonCard seasonCard, Event event, int productType) {
        this.id = seasonCard.getId();
        this.productType = productType;
        this.gameName = seasonCard.getName();
        // The season card must have an owner, since the owner's name is read directly.
        this.ownerName = seasonCard.getOwner().getName();
        this.seats = seasonCard.getSeats();
        this.stadiumName = event.getVenue();
        this.entrance = seasonCard.getEntrance();
        this.tribune = seasonCard.getSection();
        this.row = seasonCard.getRow();
        this.seat = seasonCard.getSeat();
        this.qrCode = seasonCard.getQrcode();
        this.sourceObject = seasonCard;
    }

    /**
     * Parses an ISO-8601 timestamp with an offset such as +02:00 or Z. It then prints it as day,
     * short Danish month name, four-digit year and 24-hour time in the default time zone. Any
     * failure, including a null input or a missing offset, is logged and gives null. New formatter
     * instances are made on each call, since SimpleDateFormat keeps mutable state.
     */
    private String StringDateFormatter(String stringDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            Date date = formatter.parse(stringDate);

            Locale dkLocale = new Locale("da", "DK");
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm", dkLocale);
            return dateFormat.format(date);
        } catch (Exception e) {
            Timber.e("StringToDate: "+ e);
        }
        return null;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStadiumName() {
        return stadiumName;
    }

    public void setStadiumName(String stadiumName) {
        this.stadiumName = stadiumName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Seats> getSeats() {
        return seats;
    }

    public void setSeats(List<Seats> seats) {
        this.seats = seats;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getTribune() {
        return tribune;
    }

    public void setTribune(String tribune) {
        this.tribune = tribune;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getBarcode() {
        // Falls back to the QR code when no barcode is set, for example for any element built from
        // a season card.
        if (barcode != null) {
            return barcode;
        }
        return qrCode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Dining getDining() {
        return dining;
    }

    public void setDining(Dining dining) {
        this.dining = dining;
    }

    public List<AddedProduct> getAddedProducts() {
        return addedProducts;
    }

    public void setAddedProducts(List<AddedProduct> addedProducts) {
        this.addedProducts = addedProducts;
    }

    public Object getSourceObject() {
        return this.sourceObject;
    }

    public void setSourceObject(Object sourceObject) {
        this.sourceObject = sourceObject;
    }

}
