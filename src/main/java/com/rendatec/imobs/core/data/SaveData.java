/*
 * Mutable public bundle for one save: JSON payload, cached text, image list, error flag, sequence
 * id and nested sub-saves.
 */
package com.rendatec.imobs.core.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SaveData {

    public String cacheData = "";
    public JSONObject jSaveData;
    public ArrayList<String> imgCollection = new ArrayList<String>();
    public boolean HasError = false;
    public String seqId;
    public List<SaveData> SaveSubData;
}
