/*
 * Plain holder for three strings (name, lounge name and table name) on top of the inherited
 * BaseItem state. The no-argument constructor leaves all three null, the three-argument
 * constructor sets them at once, and each setter changes one later.
 */
package dk.oblarel.venue.models.venueapi;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

public class Dining extends BaseItem{
    private String name;
    private String loungeName;
    private String tableName;

    public Dining(){

    }

    public Dining(String name, String loungeName, String tableName) {
        this.name = name;
        this.loungeName = loungeName;
        this.tableName = tableName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoungeName() {
        return loungeName;
    }
    public void setLoungeName(String loungeName) {
        this.loungeName = loungeName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
