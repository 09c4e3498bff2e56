/*
 * Carries the configuration and runtime state of one form control, on top of the form and command
 * data it inherits from IMobiCtrlBase. Its state covers display settings (label, visibility,
 * hint), validation (mandatory flag, error message) and value state (selected, default and edited
 * values, multi-selection). It also holds the Android views built for the control, lists of other
 * field names to make mandatory, optional, visible or hidden, and capture settings for images,
 * attachments and video. Nearly every member is a plain getter and setter. Pushing a value into
 * the live widget goes through the attached IMobi_control.
 */
package com.rendatec.imobs.core;

import android.view.View;

import com.rendatec.imobs.core.filechooser.model.AttachmentModel;
import com.rendatec.imobs.core.ui.ctrl.IMobi_control;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.NamedNodeMap;

public class IMobiCtrl extends IMobiCtrlBase  implements Serializable{
    /**
     * A fixed version id keeps serialized instances readable across builds as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -2034199592177963316L;
    /**
     * Controls start visible and not mandatory until a setter changes them.
     */
    private boolean isVisible = true;
    private String label, fieldinstanceId;
    private NamedNodeMap mNodeMap;
    private IMobi_control mIMobi_control;
    /**
     * These rule lists hold other fields' names. Each stays null until its setter first runs, so
     * callers must check for null before reading them.
     */
    private ArrayList<String> onMandatoryFields, offMandatoryFields;
    private ArrayList<String> onVisibleFields, onhideFields;
    private boolean isManadatory = false;
    /**
     * Selected, default and edited values are three independent strings; nothing in this class
     * derives one from another.
     */
    private String mSelectedValue, mDefaultValue, mEditValue;
    private int mSelectedItem;
    private String[] selectedMultiItem;
    private View pctrl;
    private View[] ctrls;
    private int mInstance;
    private String faceId;
    private boolean ischecked;
    /**
     * Online and legacy flags default to false, and fileName starts empty rather than null.
     */
    private boolean isOnline = false;
    private String fileName = "";
    private boolean isLegacyMode = false;
    private ArrayList<AttachmentModel> attachmentList;
    /**
     * Attachment size limits default to 0 because no initializer sets them.
     */
    private int attachmentMinimumSize;
    private int attachmentMaximumSize;
    private String mpermission;
    private String mFilter;
    private int maxImageCount = 0;
    private String camVersion = "";
    private String mRelatedParentFields = "";
    /**
     * Image defaults are 480 wide by 640 high, a portrait frame, with capture timeout 10 and
     * exposure bounds 25 to 85.
     */
    private int mimageWidth = 480;
    private int mimageHeight = 640;
    private int mCaptureTimeOut = 10;
    private int mMaxExposure = 85;
    private int mMinExposure = 25;
    private String mFieldRelChildColumn;
    /**
     * Related-field and onChange strings start empty, so their getters return empty text rather
     * than null before any set.
     */
    private String mrelatedFields="";
    private String onChange="";

    private String mErrorMsg="";

public String getOnCompleteScript() {
        return onCompleteScript;
        }

public void setOnCompleteScript(String onCompleteScript) {
        this.onCompleteScript = onCompleteScript;
        }

/**
 * Declared after its accessors but starts empty like the other script strings, so
 * getOnCompleteScript returns empty text until set.
 */
private String onCompleteScript="";

public String getrelatedFields() {
            return mrelatedFields;
        }

public void setrelatedFields(String mrelatedFields) {
                this.mrelatedFields = mrelatedFields;
        }

public String getEditValue() {
            return mEditValue;
        }

public void setEditValue(String mEditValue) {
                this.mEditValue = mEditValue;
        }

public String getFaceId() {
            return faceId;
        }

public void setFaceId(String faceId) {
                this.faceId = faceId;
            }

public String getFieldinstanceId() {
        return fieldinstanceId;
    }

public void setFieldinstanceId(String fieldinstanceId) {
        this.fieldinstanceId = fieldinstanceId;
    }

public String getDefaultValue() {
        return mDefaultValue;
    }

public void setDefaultValue(String mDefaultValue) {
        this.mDefaultValue = mDefaultValue;
    }

public String getFilter() {
        return mFilter;
    }

public void setFilter(String mFilter) {
        this.mFilter = mFilter;
    }

public String getFileName() {
        return fileName;
    }

public void setFileName(String fileName) {
        this.fileName = fileName;
    }

public boolean isOnline() {
        return isOnline;
    }

public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

public boolean isIschecked() {
        return ischecked;
    }

public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

public View[] getCtrl() {
        return ctrls;
    }

public void setCtrl(View[] controls) {
        this.ctrls = controls;
    }

public int getInstance() {
        return mInstance;
    }

public void setInstance(int mInstance) {
        this.mInstance = mInstance;
    }

public View getPCtrl() {
        return pctrl;
    }

public void setPCtrl(View pctrl) {
        this.pctrl = pctrl;
    }

public int getSelectedItem() {
        return mSelectedItem;
    }

public void setSelectedItem(int mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }

public String getSelectedValue() {
        return mSelectedValue;
    }

public void setSelectedValue(String mSelectedValue) {
        this.mSelectedValue = mSelectedValue;
    }

public IMobi_control getIMobi_control() {
        return mIMobi_control;
    }

public void setIMobi_control(IMobi_control iMobi_control) {
        this.mIMobi_control = iMobi_control;
    }

public boolean isVisible() {
        return isVisible;
    }

public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

public boolean isManadatory() {
        return isManadatory;
    }


/**
 * Overrides the base accessors, so an IMobiCtrl keeps its label in its own field and these calls
 * bypass the private label in IMobiCtrlBase.
 */
@Override
public String getLabel() {
        return label;
    }

@Override
public void setLabel(String label) {
        this.label = label;
    }

public void setManadatory(boolean isMandatory) {
        this.isManadatory = isMandatory;
    }

/**
 * Returns the attribute map of an XML DOM node as stored by setModeMap; the map is held by
 * reference.
 */
public NamedNodeMap getModeMap() {
        return mNodeMap;
    }

public void setModeMap(NamedNodeMap nodeMap) {
        this.mNodeMap = nodeMap;
    }

public ArrayList<AttachmentModel> getAttachmentList() {
        return attachmentList;
    }

public void setAttachmentList(ArrayList<AttachmentModel> attachmentList) {
        this.attachmentList = attachmentList;
    }

public void setSelectedMultiItem(String[] selectedMultiItem) {
        this.selectedMultiItem = selectedMultiItem;
    }

public String[] getSelectedMultiItem() {
        return selectedMultiItem;
    }

public int getAttachmentMinimumSize() {
        return attachmentMinimumSize;
    }

public void setAttachmentMinimumSize(int attachmentMinimumSize) {
        this.attachmentMinimumSize = attachmentMinimumSize;
    }

public int getAttachmentMaximumSize() {
        return attachmentMaximumSize;
    }

public void setAttachmentMaximumSize(int attachmentMaximumSize) {
        this.attachmentMaximumSize = attachmentMaximumSize;
    }

public boolean isLegacyMode() {
        return isLegacyMode;
    }

public void setLegacyMode(boolean isLegacyMode) {
        this.isLegacyMode = isLegacyMode;
    }

public void setMpermission(String mpermission) {
        this.mpermission = mpermission;
    }

public String getMpermission() {
        return this.mpermission;
    }

public void setMaxImageCount(int MaxImageCount) {
        this.maxImageCount = MaxImageCount;
    }

public int getMaxImageCount() {
        return this.maxImageCount;
    }

public String getCamVersion() {
        return camVersion;
    }

public void setCamVersion(String camVersion) {
        this.camVersion = camVersion;
    }

public String getmRelatedParentFields() {
        return mRelatedParentFields;
    }

public void setmRelatedParentFields(String mRelatedParentFields) {
        this.mRelatedParentFields = mRelatedParentFields;
    }

public int getMimageWidth() {
        return mimageWidth;
    }

public void setMimageWidth(int mimageWidth) {
        this.mimageWidth = mimageWidth;
    }

public int getMimageHeight() {
        return mimageHeight;
    }

public void setMimageHeight(int mimageHeight) {
        this.mimageHeight = mimageHeight;
    }

public int getmCaptureTimeOut() {
        return mCaptureTimeOut;
    }

public void setmCaptureTimeOut(int mCaptureTimeOut) {
        this.mCaptureTimeOut = mCaptureTimeOut;
    }

public int getmMaxExposure() {
        return mMaxExposure;
    }

public void setmMaxExposure(int mMaxExposure) {
        this.mMaxExposure = mMaxExposure;
    }

public int getmMinExposure() {
        return mMinExposure;
    }

public void setmMinExposure(int mMinExposure) {
        this.mMinExposure = mMinExposure;
    }

public String getFieldRelChildColumn() {
        return this.mFieldRelChildColumn;
    }

public void setFieldRelChildColumn(String fields) {
        this.mFieldRelChildColumn = fields;
    }

public ArrayList<String> getOnMandatoryFields() {
        return onMandatoryFields;
    }

/**
 * Appends rather than replaces: calling it with {"a"} and then {"b", "c"} leaves [a, b, c], and a
 * repeated name is added again. A null array throws from Collections.addAll.
 */
public void setOnMandatoryFields(String[] onMandatoryFields) {
        if (this.onMandatoryFields == null) {
            this.onMandatoryFields = new ArrayList<String>();
        }
        Collections.addAll(this.onMandatoryFields, onMandatoryFields);
    }

public ArrayList<String> getOffMandatoryFields() {
        return offMandatoryFields;
    }

/**
 * Same append rule as setOnMandatoryFields.
 */
public void setOffMandatoryFields(String[] offMandatoryFields) {
        if (this.offMandatoryFields == null) {
            this.offMandatoryFields = new ArrayList<String>();
        }
        Collections.addAll(this.offMandatoryFields, offMandatoryFields);
    }

public ArrayList<String> getOnVisibleFields() {
        return onVisibleFields;
    }

/**
 * Same append rule as setOnMandatoryFields.
 */
public void setOnVisibleFields(String[] onVisibleFields) {
        if (this.onVisibleFields == null) {
            this.onVisibleFields = new ArrayList<String>();
        }
        Collections.addAll(this.onVisibleFields, onVisibleFields);
    }

/**
 * The getter and setter differ in case (getonHideFields, setonhideFields); both use onhideFields.
 */
public ArrayList<String> getonHideFields() {
        return onhideFields;
    }

/**
 * Same append rule as setOnMandatoryFields.
 */
public void setonhideFields(String[] onhideFields) {
        if (this.onhideFields == null) {
            this.onhideFields = new ArrayList<String>();
        }
        Collections.addAll(this.onhideFields, onhideFields);
    }
/**
 * Sends the value to the live widget through the attached IMobi_control, so setIMobi_control must
 * run first; if no control is attached, this throws NullPointerException.
 */
public void SetFieldValue(String fieldValue)
{
    mIMobi_control.SetField(fieldValue);
}

public String getOnChange() {
        return onChange;
        }

public void setOnChange(String onChange) {
        this.onChange = onChange;
        }

public String getErrorMsg() {
                return mErrorMsg;
        }

public void setErrorMsg(String mErrorMsg) {
        this.mErrorMsg = mErrorMsg;
        }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    private String hint="";

    /**
     * Quality defaults to 2, duration to 10 and hint to empty text; none of these setters checks
     * ranges.
     */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }


    private int quality=2;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private int duration=10;
    /**
     * These are package-private, so classes in com.rendatec.imobs.core can read them without the
     * getters. Default bit rate is 1600000 and frame rate is 60.
     */
    int video_bit_rate=1600000;
    int video_frame_rate=60;
    /**
     * Video frames default to 640 by 480, which is landscape, unlike the 480 by 640 image defaults
     * above.
     */
    int videoWidth=640;
    int videoHeight=480;
    int videoSize=15;
    int capture_function_type=1;

    /**
     * Public accessors for the package-private video fields; the setters store any int without
     * checks.
     */
    public int getVideo_bit_rate() {
        return video_bit_rate;
    }

    public void setVideo_bit_rate(int video_bit_rate) {
        this.video_bit_rate = video_bit_rate;
    }

    public int getVideo_frame_rate() {
        return video_frame_rate;
    }

    public void setVideo_frame_rate(int video_frame_rate) {
        this.video_frame_rate = video_frame_rate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public int getCapture_function_type() {
        return capture_function_type;
    }

    public void setCapture_function_type(int capture_function_type) {
        this.capture_function_type = capture_function_type;
    }



}
