/*
 * Holds one item record: ids and user details, a type, settings and script text, a version, an
 * item type, an update date, a list of drop-down definitions and a map of FieldInfo entries by
 * name. The nested DropDown class keeps a similar record in which the script and child drop-downs
 * are untyped objects, and any extra properties land in a name-to-value map. Both types implement
 * Serializable. Every value placed in them must be serializable too, including each FieldInfo and
 * whatever goes into DropDown's Object fields and extra map. Otherwise writing the object fails
 * with NotSerializableException.
 */
package com.rendatec.imobs.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  IMobiWsObject implements Serializable {


    private static final long serialVersionUID = -8383079667964856690L;

    private String id;
    private String userid;
    private String usermobile;
    private String username;

    private String type;
    private String settings;
    private String script;
    private int version;


    private int itemType;
    private String updateddate;

    /**
     * Null until setDropDowns is called, so callers must check before iterating.
     */
    private List<DropDown> dropDowns = null;

    public List<DropDown> getDropDowns() {
        return dropDowns;
    }

    public void setDropDowns(List<DropDown> dropDowns) {
        this.dropDowns = dropDowns;
    }

    /**
     * Null until set; the getter returns this same map, so entries added or removed through it
     * change the object.
     */
    private HashMap<String, FieldInfo> fieldHashMap;





    public HashMap<String, FieldInfo> getFieldHashMap() {
        return fieldHashMap;
    }

    public void setFieldHashMap(HashMap<String, FieldInfo> fieldHashMap) {
        this.fieldHashMap = fieldHashMap;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdateddate() {
        return updateddate;
    }

    public void setUpdateddate(String updateddate) {
        this.updateddate = updateddate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsermobile() {
        return usermobile;
    }

    public void setUsermobile(String usermobile) {
        this.usermobile = usermobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }



    /**
     * Keeps its numbers and flag as boxed types, so itemType, itemtypeid and isreport may be null
     * and must be checked before unboxing to int or boolean.
     */
    public static class DropDown implements Serializable {

        private Integer itemType;
        private Integer itemtypeid;
        private String id;
        private String type;
        /**
         * Typed as Object, so the caller decides what kind of value is stored and must cast it
         * when reading.
         */
        private Object script;
        private String settings;
        private Object dropDowns;
        private String relatedColumns;
        private Boolean isreport;
        private String updateddate;
        /**
         * Created empty with each instance so setAdditionalProperty can add at once; a repeated
         * name replaces the earlier value, because HashMap.put overwrites.
         */
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        public Integer getItemType() {
            return itemType;
        }

        public void setItemType(Integer itemType) {
            this.itemType = itemType;
        }

        public Integer getItemtypeid() {
            return itemtypeid;
        }

        public void setItemtypeid(Integer itemtypeid) {
            this.itemtypeid = itemtypeid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Object getScript() {
            return script;
        }

        public void setScript(Object script) {
            this.script = script;
        }

        public String getSettings() {
            return settings;
        }

        public void setSettings(String settings) {
            this.settings = settings;
        }

        public Object getDropDowns() {
            return dropDowns;
        }

        public void setDropDowns(Object dropDowns) {
            this.dropDowns = dropDowns;
        }

        public String getRelatedColumns() {
            return relatedColumns;
        }

        public void setRelatedColumns(String relatedColumns) {
            this.relatedColumns = relatedColumns;
        }

        public Boolean getIsreport() {
            return isreport;
        }

        public void setIsreport(Boolean isreport) {
            this.isreport = isreport;
        }

        public String getUpdateddate() {
            return updateddate;
        }

        public void setUpdateddate(String updateddate) {
            this.updateddate = updateddate;
        }

        /**
         * Returns the live map, not a copy, so callers that change it change this DropDown.
         */
        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

    }


}
