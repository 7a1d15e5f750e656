/*
 * Seat location made of tribune, section, row and seat strings, fixed at construction because
 * there are no setters. The two-argument constructor leaves row and seat null.
 */
package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

public class Section extends BaseItem {
    private String tribune;
    private String section;
    private String row;
    private String seat;

    public Section(String tribune, String section) {
        this.tribune = tribune;
        this.section = section;
    }

    public Section(String tribune, String section, String row, String seat) {
        this.tribune = tribune;
        this.section = section;
        this.row = row;
        this.seat = seat;
    }

    public String getTribune() {
        return tribune;
    }

    public String getSection() {
        return section;
    }

    public String getRow() {
        return row;
    }

    public String getSeat() {
        return seat;
    }
}
