/*
 * Serializable pair of a field id and a map of IMobiCtrl controls keyed by string; the constructor
 * and setter keep the given map itself, so later changes to it show through, and serializing needs
 * every key and control in it to be serializable.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.IMobiCtrl;

import java.io.Serializable;
import java.util.HashMap;

public class SaveControlInstance implements Serializable {

    private static final long serialVersionUID = 659793664112682178L;
    private String mfieldid;
    private HashMap<String, IMobiCtrl> mctrlHashMap;

    public SaveControlInstance(String fieldid, HashMap<String, IMobiCtrl> ctrlHashMap) {

        mctrlHashMap = ctrlHashMap;
        mfieldid = fieldid;
    }


    public HashMap<String, IMobiCtrl> getMctrlHashMap() {
        return mctrlHashMap;
    }

    public void setMctrlHashMap(HashMap<String, IMobiCtrl> mctrlHashMap) {
        this.mctrlHashMap = mctrlHashMap;
    }

    public String getMfieldid() {
        return mfieldid;
    }

    public void setMfieldid(String mfieldid) {
        this.mfieldid = mfieldid;
    }

}
