package dk.oblarel.venue.models.datamodels;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of SeatElements identified by key. It can hold a nested SeatCollection.
 */
public class SeatCollection extends BaseItem {
    private String name;

    private String key;

    /**
     * This is set only through the three-argument constructor.
     */
    private String boundKey;

    private SeatCollection seatCollection;

    /**
     * The list starts empty so that add() works at once. Calling setElements(null) makes add()
     * throw.
     */
    private List<SeatElement> elements = new ArrayList<>();

    /**
     * Constructor
     * @param key
     */
    public SeatCollection(String key) {
        // With this constructor, name and boundKey stay null.
        this.key = key;
    }

    /**
     * Constructor
     * @param key
     * @param name
     */
    public SeatCollection(String key, String name) {
        this.name = name;
        this.key = key;
    }

    /**
     * Constructor
     * @param key
     * @param name
     * @param boundKey
     */
    public SeatCollection(String key, String name, String boundKey) {
        this.name = name;
        this.boundKey = boundKey;
        this.key = key;
    }

    /**
     * Method getName.
     * @return String
     */
    public String getName() {

        return this.name;
    }

    /**
     * Method setName.
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Method getSeatCollection.
     * @return SeatCollection
     */
    public SeatCollection getSeatCollection() {
        return seatCollection;
    }

    /**
     * Method setSeatCollection.
     * @param seatCollection
     */
    public void setSeatCollection(SeatCollection seatCollection) {
        this.seatCollection = seatCollection;
    }

    /**
     * Method getElements.
     * @return List<SeatElement>
     */
    public List<SeatElement> getElements() {

        return this.elements;
    }

    /**
     * Method setElements.
     * @param elements List<SeatElement>
     */
    public void setElements(List<SeatElement> elements) {
        // The given list is stored by reference, so later changes to it show up here.
        this.elements = elements;
    }

    /**
     * Method add.
     * @param element SeatElement
     */
    public void add(SeatElement element) {
        this.elements.add(element);
    }


}
