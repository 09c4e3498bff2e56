/*
 * Mutable holder for a field's lookup result: a field id, a list of Lookup entries, a result
 * string, an int distance and an empty-entry id and text. Each is exposed through a plain getter
 * and setter with no validation.
 */
package com.rendatec.imobs.core.data.lookup;

import com.rendatec.imobs.core.data.Lookup;

import java.util.ArrayList;

public class IM_Lookup {
    private int mDistance;
    private String mEmptyId;
    private String mEmptyText;
    private String mFieldid;
    /**
     * Stored and returned by reference, so the caller that set the list and every caller of
     * getLookup share and can change the same list.
     */
    private ArrayList<Lookup> mLookup;
    private String mResult;

    public String getFieldid() {
        return mFieldid;
    }

    public ArrayList<Lookup> getLookup() {
        return mLookup;
    }

    public int getmDistance() {
        return mDistance;
    }

    public String getmEmptyId() {
        return mEmptyId;
    }

    public String getmEmptyText() {
        return mEmptyText;
    }

    public String getmResult() {
        return mResult;
    }

    public void setFieldid(String mFieldid) {
        this.mFieldid = mFieldid;
    }

    public void setLookup(ArrayList<Lookup> mLookup) {
        this.mLookup = mLookup;
    }

    public void setmDistance(int mDistance) {
        this.mDistance = mDistance;
    }

    public void setmEmptyId(String mEmptyId) {
        this.mEmptyId = mEmptyId;
    }

    public void setmEmptyText(String mEmptyText) {
        this.mEmptyText = mEmptyText;
    }

    public void setmResult(String mResult) {
        this.mResult = mResult;
    }



}
