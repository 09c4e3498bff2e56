/*
 * Serializable snapshot of a filled form: its id, a list of field details, nested sub-forms keyed
 * by string, and dialog field details keyed by string.
 */
package com.rendatec.imobs.core.data.ws;

import com.rendatec.imobs.core.IMobiFieldDataDetails;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class IMobiData implements Serializable {

    private static final long serialVersionUID = 1L;
    public int formid;
    public List<IMobiFieldDataDetails> fieldvalues;
    public HashMap<String, IMobiData> subForm;
    public HashMap<String, IMobiFieldDataDetails> dialogForm;
}
