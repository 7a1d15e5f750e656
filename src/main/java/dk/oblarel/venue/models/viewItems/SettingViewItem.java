/*
 * Models one row of a settings list, and a header row can group child rows. Leaf rows take a type
 * plus either a text value or a selected flag. The list-taking constructor always makes a header.
 * Each constructor assigns the id inherited from BaseItem directly.
 */
package dk.oblarel.venue.models.viewItems;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class SettingViewItem extends BaseItem {

    private String name;
    private SettingType type;
    /**
     * The three typed constructors start this as an empty list, so it is non-null after them. The
     * header constructor and setChildren store whatever list is passed, including null.
     */
    private List<SettingViewItem> children;
    private String value;
    /**
     * This is false unless the boolean constructor sets it. Likewise, value stays null unless the
     * String constructor sets it.
     */
    private boolean selected;

    public SettingViewItem(SettingType type, int id, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
        children = new ArrayList<>();
    }

    public SettingViewItem(SettingType type, int id, String name, String value) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        children = new ArrayList<>();
    }
    public SettingViewItem(SettingType type, int id, String name, boolean selected) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.selected = selected;
        children = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up in this
     * header.
     */
    public SettingViewItem(int id, String name, List<SettingViewItem> children) {
        this.id = id;
        this.type = SettingType.header;
        this.name = name;
        this.children = children;
    }

    /**
     * Checks for null first, so a header built with null and one built with an empty list both
     * report no children.
     */
    public boolean hasChildren(){
        return children != null && children.size() > 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SettingType getType() {
        return type;
    }

    public void setType(SettingType type) {
        this.type = type;
    }

    public List<SettingViewItem> getChildren() {
        return children;
    }

    public void setChildren(List<SettingViewItem> children) {
        this.children = children;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only the list constructor assigns header by itself. Every other constant comes from the
     * caller, through a typed constructor or through setType.
     */
    public enum SettingType {
        noactionfield,
        editfield,
        textviewfield,
        switchfield,
        passwordfield,
        hintfield,
        header,
    }

}
