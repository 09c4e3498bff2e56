/*
 * Pairs a list of field values with the numeric id of the item they belong to, in a serializable
 * object.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.data.ws.IMobiFieldData;

import java.io.Serializable;
import java.util.ArrayList;

public class  IMobiFieldDataDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<IMobiFieldData> fieldvalues;

    public long itemid;
}
