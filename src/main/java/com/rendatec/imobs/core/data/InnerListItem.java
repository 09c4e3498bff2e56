package com.rendatec.imobs.core.data;

/**
 * Holds one list item's id, name and coordinates as strings that start empty rather than null. The
 * coordinates stay as text, and the fields are package-private, so code in this package can set
 * them without the setters.
 */
public class InnerListItem {
    String id="";
    String name="";
    String latitude="";
    String longitude="";

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }
}
