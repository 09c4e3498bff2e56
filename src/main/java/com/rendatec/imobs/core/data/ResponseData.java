/*
 * Serializable container for the parts of a server response about one screen: screen and field
 * ids, raw and field data, a script, FieldInfo entries by key, the screen type and drop-down
 * lists. Getters return the stored references, so changes to a returned map or list change this
 * object.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.Enums.ScreenType;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiWsObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ResponseData implements Serializable {
    /**
     * Serializing works only if the FieldInfo values, ScreenType and DropDown objects held here
     * are themselves serializable.
     */
    private static final long serialVersionUID = 1L;
    private String screenId;
    private String fieldid;
    private boolean isNotificationRequest = false;
    private String data;
    private String script;
    /**
     * Starts empty rather than null, while dropDowns starts null and must be checked before use.
     */
    private HashMap<String, FieldInfo> fieldHashMap = new HashMap<String, FieldInfo>();
    private String fieldData;
    private ScreenType screenType;
    private List<IMobiWsObject.DropDown> dropDowns = null;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<IMobiWsObject.DropDown> getDropDowns() {
        return dropDowns;
    }

    public void setDropDowns(List<IMobiWsObject.DropDown> dropDowns) {
        this.dropDowns = dropDowns;
    }

    public String getFieldData() {
        return fieldData;
    }

    public void setFieldData(String fieldData) {
        this.fieldData = fieldData;
    }

    public HashMap<String, FieldInfo> getFieldHashMap() {
        return fieldHashMap;
    }

    public void setFieldHashMap(HashMap<String, FieldInfo> fieldHashMap) {
        this.fieldHashMap = fieldHashMap;
    }

    public String getFieldid() {
        return fieldid;
    }

    public void setFieldid(String fieldid) {
        this.fieldid = fieldid;
    }

    public boolean isNotificationRequest() {
        return isNotificationRequest;
    }

    public void setNotificationRequest(boolean isNotificationRequest) {
        this.isNotificationRequest = isNotificationRequest;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }


}
