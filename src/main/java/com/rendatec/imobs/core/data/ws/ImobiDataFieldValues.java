/*
 * Serializable record of one item id together with its field values keyed by string.
 */
package com.rendatec.imobs.core.data.ws;

import java.io.Serializable;
import java.util.HashMap;

public class ImobiDataFieldValues implements Serializable {
    private static final long serialVersionUID = 388883393640815982L;
    public long itemid;
    public HashMap<String, String> fieldvalues;
}
