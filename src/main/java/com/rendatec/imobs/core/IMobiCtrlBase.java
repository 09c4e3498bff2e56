/*
 * Holds form and command metadata that every control inherits: form and field ids, command type
 * and arguments, script hooks for before, after and load, dialog-form settings, navigation fields,
 * and maps of parent and child controls. It also turns a text expiry such as "15 minutes" into a
 * unit constant and a number for getExpireUnit and getExpireValue. Apart from that parsing, the
 * members are plain getters and setters.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.data.DialogArgs;

import java.util.HashMap;

public class IMobiCtrlBase {

    /**
     * Plain ids and names; all of them start as null.
     */
    private String extraCommand, formid, label, fieldId, mSeqid, childForms;
    private String mFormExpire;

    /**
     * Dialog-form settings: a flag, a defaults string and a target form id. Only the id starts as
     * an empty string.
     */
    private boolean isDialogForm;
    private String mDialogFormDefaults;

    private String mDialogFormId = "";

    /**
     * Confirm, script and command-argument strings start empty, so reading them before a set
     * yields empty text rather than null.
     */
    private String mconfirm = "";

    private String mOnBefore = "";

    public String getOnAfter() {
        return mOnAfter;
    }

    public void setOnAfter(String mOnAfter) {
        this.mOnAfter = mOnAfter;
    }

    private String mOnAfter = "";

    private String mOnLoad = "";

    public String getmOnLoad() {
        return mOnLoad;
    }

    public void setmOnLoad(String mOnLoad) {
        this.mOnLoad = mOnLoad;
    }

    public String getOnBefore() {
        return mOnBefore;
    }

    public void setOnBefore(String mOnBefore) {
        this.mOnBefore = mOnBefore;
    }

    private String mcommandArgs = "";

    /**
     * The parent and field maps are stored by reference, so changes the caller makes through its
     * own map also show up here.
     */
    public HashMap<String, IMobiCtrl> getmParentFieldMap() {
        return mParentFieldMap;
    }

    public void setmParentFieldMap(HashMap<String, IMobiCtrl> mParentFieldMap) {
        this.mParentFieldMap = mParentFieldMap;
    }

    private HashMap<String, IMobiCtrl> mParentFieldMap;

    public HashMap<String, IMobiCtrl> getmFieldMap() {
        return mFieldMap;
    }

    public void setmFieldMap(HashMap<String, IMobiCtrl> mFieldMap) {
        this.mFieldMap = mFieldMap;
    }

    private HashMap<String, IMobiCtrl> mFieldMap;
    /**
     * SetExpireValue assigns MINUTE, HOUR or DAY, or NOTSET when the string does not parse. NOTSET
     * equals the int default, so an unparsed control reports 0.
     */
    public class AutoNavigateUnit
    {
        public final static int MINUTE=1;
        public final static int HOUR=2;
        public final static int DAY=3;
        public final static int MONTH=4;
        public final static int NOTSET=0;

    }
    /*private for storing auto navigate value and unit*/
    private int mAutoNavigateValue;
    private int mAutoNavigateUnit;

    private boolean mHasGeoFenced=false;
    private String mErrorMessage="";

    public String getmErrorMessage() {
        return mErrorMessage;
    }

    public void setmErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

    public int getExpireUnit() {
        return mAutoNavigateUnit;
    }
    public int getExpireValue()
    {
        return mAutoNavigateValue;
    }

    /**
     * Parses the text into unit and value. This is separate from setFormExpire, which only stores
     * the raw text and leaves unit and value unchanged.
     */
    public void setExpire(String expire) {
        SetExpireValue(expire);
    }

    public void setmGeoFenced(boolean geoFenced)
    {
        this.mHasGeoFenced=geoFenced;
    }

    public boolean hasGeoFenced()
    {
        return mHasGeoFenced;
    }

    /**
     * Convert inputted Expire string to Time unit
     *
     * @param expire
     */
    private void SetExpireValue(String expire) {
        // Checks run in the order minute, hour, day on the lowercased text, and the number is the
        // text before the first space. "15 Minutes" gives MINUTE and 15. "1 hour 30 minute" also
        // gives MINUTE, with 1. "2 weeks" matches nothing and leaves both fields as they were.
        try {
            if (expire.toLowerCase().contains("minute")) {
                this.mAutoNavigateUnit = AutoNavigateUnit.MINUTE;
                this.mAutoNavigateValue = Integer.parseInt(expire.substring(0, expire.indexOf(" ")));
                return;
            }
            if (expire.toLowerCase().contains("hour")) {
                this.mAutoNavigateUnit = AutoNavigateUnit.HOUR;
                this.mAutoNavigateValue = Integer.parseInt(expire.substring(0, expire.indexOf(" ")));
                return;
            }
            if (expire.toLowerCase().contains("day")) {
                this.mAutoNavigateUnit = AutoNavigateUnit.DAY;
                this.mAutoNavigateValue = Integer.parseInt(expire.substring(0, expire.indexOf(" ")));
                return;
            }
        } catch (Exception e) {
            // The unit is assigned before parsing, so "abc minutes" first sets MINUTE and then
            // lands here when parseInt fails. "30minutes", which has no space, lands here because
            // substring(0, -1) throws. A null string lands here because toLowerCase throws. Every
            // such case resets both fields.
            this.mAutoNavigateUnit = AutoNavigateUnit.NOTSET;
            this.mAutoNavigateValue = 0;
        }
    }

    private DialogArgs dialogArgs;

    private String data, datatype;

    public CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    /**
     * Reports CommandType.Default until setCommandType is called.
     */
    private CommandType commandType = CommandType.Default;

    private String nScreen;

    public String getExtraCommand() {
        return extraCommand;
    }

    public void setExtraCommand(String extraCommand) {
        this.extraCommand = extraCommand;
    }

    public String getFormid() {
        return formid;
    }

    public void setFormid(String formid) {
        this.formid = formid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getnScreen() {
        return nScreen;
    }

    public void setnScreen(String nScreen) {
        this.nScreen = nScreen;
    }

    public DialogArgs getDialogArgs() {
        return dialogArgs;
    }

    public void setDialogArgs(DialogArgs dialogArgs) {
        this.dialogArgs = dialogArgs;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getSeqid() {
        return mSeqid;
    }

    public void setSeqid(String seqid) {
        this.mSeqid = seqid;
    }

    public String getConfirm() {
        return mconfirm;
    }

    public void setConfirm(String confirm) {
        this.mconfirm = confirm;
    }

    public String getMcommandArgs() {
        return mcommandArgs;
    }

    public void setMcommandArgs(String mcommandArgs) {
        this.mcommandArgs = mcommandArgs;
    }

    public HashMap<String, FieldInfo> getmNavigateFields() {
        return mNavigateFields;
    }

    public void setmNavigateFields(HashMap<String, FieldInfo> mNavigateFields) {
        this.mNavigateFields = mNavigateFields;
    }

    /**
     * Maps string keys to FieldInfo entries and is stored by reference, like the control maps
     * above.
     */
    private HashMap<String, FieldInfo> mNavigateFields;

    public String getFormExpire() {
        return mFormExpire;
    }

    public void setFormExpire(String formExpire) {
        this.mFormExpire = formExpire;
    }

    public boolean isDialogForm() {
        return isDialogForm;
    }

    public void setDialogForm(boolean isDialogForm) {
        this.isDialogForm = isDialogForm;
    }

    public String getDialogFormDefaults() {
        return mDialogFormDefaults;
    }

    public void setDialogFormDefaults(String dialogFormDefaults) {
        this.mDialogFormDefaults = dialogFormDefaults;
    }

    public String getDialogFormId() {
        return mDialogFormId;
    }

    public void setDialogFormId(String dialogFormId) {
        this.mDialogFormId = dialogFormId;
    }

    public String getChildForms() {
        return childForms;
    }

    public void setChildForms(String childForms) {
        this.childForms = childForms;
    }

}
