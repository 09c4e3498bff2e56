/*
 * Serializable holder for a web-service result: an array of IMobiWsObject items plus an index, an
 * item id and an item count, all set and read through plain accessors.
 */
package com.rendatec.imobs.core.data.ws.util;

import com.rendatec.imobs.core.IMobiWsObject;

import java.io.Serializable;

public class IMobiWsObjectResponse implements Serializable {

    private static final long serialVersionUID = -401941757863669924L;

    private int mindex;

    private String mitemid;

    private IMobiWsObject[] mIMobiWsObjects;

    private int mitemCount;

    public IMobiWsObject[] getIMobiWsObject() {
        return mIMobiWsObjects;
    }

    public int getIndex() {
        return mindex;
    }

    /**
     * Returns the stored count, which is set on its own; setIMobiWsObject does not change it, so
     * it may differ from the array length.
     */
    public int getItemCount() {
        return mitemCount;
    }

    public String getItemid() {

        return mitemid;
    }

    public void setIMobiWsObject(IMobiWsObject[] iMobiWsObject) {
        mIMobiWsObjects = iMobiWsObject;
    }

    public void setIndex(int index) {
        mindex = index;
    }

    public void setItemCount(int itemCount) {
        mitemCount = itemCount;
    }

    public void setItemid(String itemid) {
        mitemid = itemid;
    }
}
