/*
 * Holder for a venue plan: a list of sections, an image path and two web address strings, each
 * read and written through plain accessors. No constructor sets anything, so every field,
 * including the sections list, stays null until its setter is called.
 */
package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

import java.util.List;

public class SectionPlan extends BaseItem {

    private List<Section> sections;

    private String stadiumImagePath;

    private String stadiumSeatWebaddress;

    private String stadiumSeatChaneWebaddress;

    public List<Section> getSections() {
        return sections;
    }

    /**
     * Stores the list by reference, so later changes to it show through getSections.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public String getStadiumImagePath() {
        return stadiumImagePath;
    }

    public void setStadiumImagePath(String stadiumImagePath) {
        this.stadiumImagePath = stadiumImagePath;
    }

    public String getStadiumSeatWebaddress() {
        return stadiumSeatWebaddress;
    }

    public void setStadiumSeatWebaddress(String stadiumSeatWebaddress) {
        this.stadiumSeatWebaddress = stadiumSeatWebaddress;
    }

    public String getStadiumSeatChaneWebaddress() {
        return stadiumSeatChaneWebaddress;
    }

    public void setStadiumSeatChaneWebaddress(String stadiumSeatChaneWebaddress) {
        this.stadiumSeatChaneWebaddress = stadiumSeatChaneWebaddress;
    }
}
