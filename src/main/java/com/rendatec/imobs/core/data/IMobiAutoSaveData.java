/*
 * Holds auto-saved values for one field id: MainFields maps keys to strings, and SubFormData maps
 * keys to collections of numbered entries of string fields. The nested classes are inner, not
 * static, so instances come from CreateSubFormData and CreateSubFormDataCollection and are bound
 * to this object. Serializing one of them also writes this enclosing object.
 */
package com.rendatec.imobs.core.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class IMobiAutoSaveData implements Serializable
{
    public IMobiAutoSaveData(String fieldid)
    {
        this.FieldId=fieldid;
    }
    public String FieldId="";
    public HashMap<String,String> MainFields=new HashMap<>();
    public HashMap<String,SubAutoSaveDataCollection>  SubFormData=new HashMap<>();
    public class SubAutoSaveData implements Serializable
    {
        public HashMap<String,String> Fields=new HashMap<>();
    }
    public class SubAutoSaveDataCollection implements Serializable
    {
        public int subFormCount=0;
        public String FieldId="";
        public HashMap<Integer,SubAutoSaveData> SubAutoSaveData=new HashMap<>();
    }
    public SubAutoSaveData CreateSubFormData()
    {
        SubAutoSaveData subscom=new SubAutoSaveData();
        return subscom;
    }
    public SubAutoSaveDataCollection CreateSubFormDataCollection()
    {
        SubAutoSaveDataCollection subsComColl=new SubAutoSaveDataCollection();
        return subsComColl;
    }
    public Date lastUpdated;
}
