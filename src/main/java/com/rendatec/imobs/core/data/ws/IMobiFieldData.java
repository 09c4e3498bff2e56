/*
 * Serializable pair of a field id and its string value, both changeable through plain getters and
 * setters.
 */
package com.rendatec.imobs.core.data.ws;

import java.io.Serializable;

public class IMobiFieldData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mFieldValue;
    private String mFieldid;


    /**
     * The constructor takes the id first and the value second, the reverse of the field
     * declaration order.
     */
    public IMobiFieldData(String fieldid, String value) {
        mFieldValue = value;
        mFieldid = fieldid;
    }

    public String getmFieldValue() {
        return mFieldValue;
    }

    public String getmFieldid() {
        return mFieldid;
    }

    public void setmFieldValue(String mFieldValue) {
        this.mFieldValue = mFieldValue;
    }

    public void setmFieldid(String mFieldid) {
        this.mFieldid = mFieldid;
    }


}
