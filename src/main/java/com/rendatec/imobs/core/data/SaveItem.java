/*
 * Serializable record of one save attempt: id, title, message, request and response text, and
 * flags for success and processing. Each accessor reads or writes one private field directly;
 * getId and getTitle map to mid and mTitle.
 */
package com.rendatec.imobs.core.data;

import java.io.Serializable;

public class SaveItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 8610701056382218323L;
    private String mid;
    private String mTitle;
    private String message;
    /**
     * Both flags start false until set.
     */
    private boolean msuccess;
    private String mrequest;
    private String mrepsonse;
    private boolean mprocessed;


    public String getId() {
        return mid;
    }

    public void setId(String id) {
        this.mid = id;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isMsuccess() {
        return msuccess;
    }

    public void setMsuccess(boolean msuccess) {
        this.msuccess = msuccess;
    }

    public String getMrequest() {
        return mrequest;
    }

    public void setMrequest(String mrequest) {
        this.mrequest = mrequest;
    }

    public String getMrepsonse() {
        return mrepsonse;
    }

    public void setMrepsonse(String mrepsonse) {
        this.mrepsonse = mrepsonse;
    }

    public boolean isMprocessed() {
        return mprocessed;
    }

    public void setMprocessed(boolean mprocessed) {
        this.mprocessed = mprocessed;
    }


}
