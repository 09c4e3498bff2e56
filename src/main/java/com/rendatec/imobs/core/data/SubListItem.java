/*
 * Plain holder for a named entry with an id, a subfield id, a latitude and a longitude kept as
 * text, and a list of inner items, used only through its getters and setters.
 */
package com.rendatec.imobs.core.data;

import java.util.ArrayList;

public class SubListItem {
    /**
     * Every string starts as "" and the list starts empty, so a fresh item never returns null.
     */
    String id = "";
    ArrayList<InnerListItem> innerListItems = new ArrayList<>();
    String latitude = "";
    String longitude = "";
    String name = "";
    String subfieldid = "";

    public String getId() {
        return this.id;
    }

    public ArrayList<InnerListItem> getInnerListItems() {
        return this.innerListItems;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    public String getSubfieldid() {
        return this.subfieldid;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the given list object itself, so the caller's later changes show through the getter.
     */
    public void setInnerListItems(ArrayList<InnerListItem> innerListItems) {
        this.innerListItems = innerListItems;
    }

    public void setLatitude(String str) {
        this.latitude = str;
    }

    public void setLongitude(String str) {
        this.longitude = str;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubfieldid(String subfieldid) {
        this.subfieldid = subfieldid;
    }
}
