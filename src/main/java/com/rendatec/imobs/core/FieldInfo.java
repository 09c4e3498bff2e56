/*
 * Serializable holder for a field's id, value and type. Value and type start as empty strings,
 * while the id stays null until it is set. The fixed serialVersionUID keeps saved instances
 * readable while the fields stay unchanged.
 */
package com.rendatec.imobs.core;

import java.io.Serializable;

public class FieldInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mFieldId;
    private String mFieldValue = "";
    private String mfieldType = "";

    public String getMfieldType() {
         return mfieldType;

     }

    public void setMfieldType(String mfieldType) {
         this.mfieldType = mfieldType;
     }

    public String getmFieldId() {
        return mFieldId;
    }
    public void setmFieldId(String mFieldId) {
        this.mFieldId = mFieldId;
    }
    public String getmFieldValue() {
        return mFieldValue;
    }
    public void setmFieldValue(String mFieldValue) {
        this.mFieldValue = mFieldValue;
    }

}
