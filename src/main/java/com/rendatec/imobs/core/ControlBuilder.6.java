package com.rendatec.imobs.core;
import android.util.Log;
import android.widget.TextView;
import com.google.gson.Gson;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.fieldrelation.FieldRelationHandler;
import com.rendatec.imobs.core.ui.ctrl.IMobi_AttachmentBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DateCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DateTimeCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DocScannerBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DrawCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageLookupCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_LookupCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_MultiSelectDropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_MultilineCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_NumberFieldCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_OptionGroup;
import com.rendatec.imobs.core.ui.ctrl.IMobi_RatingCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ScannerBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_SubFormCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_TextBoxCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ToggleButtonCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_VideoCtrl;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Turns form-definition field nodes into IMobiCtrl wrappers, choosing the control class from the
 * "dt" attribute.
 */
public class ControlBuilder {

    private Screenbase m_screenbase;
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private static float mDisplayWidth;
    private TextView mLongTextView;
    private TextView mLatTextView;
    private FieldRelationHandler mFieldRelationHandler;

    // Builds the control for the field node according to its data type attribute ("dt").
    public IMobiCtrl CreateCtrlV2(Node node, String pageid, String paggrowname, FormData data, HashMap<String, String> dataMap,
                                  HashMap<String, FieldInfo> nameFormat, HashMap<String, IMobiCtrl> mFieldMap,
                                  int pagedataindex, HashMap<String, IMobiCtrl> MlookupMap) {
        // "dt", "lbl", "fld" and "p" are required. getNamedItem returns null for an absent
        // attribute, so a missing one throws before anything is built.
        NamedNodeMap attributes = node.getAttributes();
        String dataTypeValue = attributes.getNamedItem("dt").getNodeValue();
        String ctrlName = attributes.getNamedItem("lbl").getNodeValue();
        String fieldId = attributes.getNamedItem("fld").getNodeValue();
        String ctrlPermission = attributes.getNamedItem("p").getNodeValue();
        String ctrlMinfo;

        // Hidden fields return null without touching mFieldMap or creating a control, so callers
        // must accept a null result.
        if (IsFieldHidden(fieldId, nameFormat))
            return null;

        // "info" is optional and is passed on as an empty string when absent.
        if (attributes.getNamedItem("info") != null) {
            ctrlMinfo = attributes.getNamedItem("info").getNodeValue();
        } else {

            ctrlMinfo = "";
        }
        // An existing entry for this field id is reused and its settings overwritten, so building
        // the same field twice updates one shared IMobiCtrl.
        IMobiCtrl mobi_ctrl = mFieldMap.get(fieldId);
        if (mobi_ctrl == null)
            mobi_ctrl = new IMobiCtrl();
        mobi_ctrl.setDatatype(dataTypeValue);
        mobi_ctrl.setFieldId(fieldId);
        mobi_ctrl.setFormid(pageid);
        mobi_ctrl.setMpermission(ctrlPermission);
        mobi_ctrl.setModeMap(attributes);

        mobi_ctrl.setLabel(ctrlName);


        if (attributes.getNamedItem("dft") != null)
            mobi_ctrl.setDefaultValue(attributes.getNamedItem("dft").getNodeValue());

        if (attributes.getNamedItem("onchange") != null)
            mobi_ctrl.setOnChange(attributes.getNamedItem("onchange").getNodeValue());

        if (attributes.getNamedItem("filter") != null)
            mobi_ctrl.setFilter(attributes.getNamedItem("filter").getNodeValue());

        if (attributes.getNamedItem("oncomplete") != null)
            mobi_ctrl.setOnCompleteScript(attributes.getNamedItem("oncomplete").getNodeValue());

        // Fields without "hint" show "Enter text".
        String hintText = (attributes.getNamedItem("hint") != null) ? attributes.getNamedItem("hint").getNodeValue() : "Enter text";
        mobi_ctrl.setHint(hintText);

        // This runs for every data type, including unknown ones, before any type-specific control
        // is built.
        SetHideMandatoryAttributes(mobi_ctrl, node);


        // "dt" is compared as exact text, so a value such as "02" or " 2" matches no branch.
        if (dataTypeValue.equals("2")) {

            IMobi_TextBoxCtrl textboxctrl = new IMobi_TextBoxCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname,
                    mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            textboxctrl.Create();
            mobi_ctrl.setIMobi_control(textboxctrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("3")) {
            IMobi_MultilineCtrl multiline_ctrl = new IMobi_MultilineCtrl(m_screenbase, ctrlPermission, attributes,
                    ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            multiline_ctrl.Create();
            mobi_ctrl.setIMobi_control(multiline_ctrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("104")) {
            IMobi_NumberFieldCtrl numberField_ctrl = new IMobi_NumberFieldCtrl(m_screenbase, ctrlPermission, attributes,
                    ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            numberField_ctrl.Create();
            mobi_ctrl.setIMobi_control(numberField_ctrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("4") || dataTypeValue.equals("110")) {
            // Both "4" and "110" build the same lookup control. Unlike the dropdowns, it is given
            // the relation handler, lookup map and page index directly.
            IMobi_LookupCtrl lookupControl = new IMobi_LookupCtrl(m_screenbase, ctrlPermission, attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth, MlookupMap, mFieldRelationHandler, pagedataindex);
            lookupControl.Create();
            mobi_ctrl.setIMobi_control(lookupControl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("14")) {
            IMobi_MultiSelectDropDown dropdown_ctrl = new IMobi_MultiSelectDropDown(m_screenbase, ctrlPermission, attributes, ctrlMinfo,
                    ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            // The control is created and attached before its data source is set, so the list is
            // filled into an existing control.
            dropdown_ctrl.Create();
            mobi_ctrl.setIMobi_control(dropdown_ctrl);


            ArrayList<Lookup> datasource;

            if (attributes.getNamedItem("rf") != null) {
                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
            }

            String parentFieldName = "";
            if (attributes.getNamedItem("pf") != null) {

                parentFieldName = attributes.getNamedItem("pf").getNodeValue();

                // The parent is found only if its node was built earlier into mFieldMap, so a
                // parent must come before its child in the form definition for the relation to be
                // registered.
                IMobiCtrl parentField = mFieldMap.get(parentFieldName);
                // Any node with "pf" must also carry "cc". If "cc" is missing, getNamedItem
                // returns null and this call throws.
                mobi_ctrl.setFieldRelChildColumn(attributes.getNamedItem("cc").getNodeValue());
                // Where the list comes from depends on "pf". A value of "0" filters by this
                // screen's id. A parent already in mFieldMap is queried with "0" and linked for
                // later updates. Otherwise the screen's master field value is used when one is
                // set, and if not there is no list at all.
                if (parentFieldName.equals("0"))
                    datasource = GetLookup(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid());
                else if (parentField != null) {
                    datasource = GetLookup(fieldId, mobi_ctrl.getFieldRelChildColumn(), "0");
                    // The relation key joins the parent name and the page data index. For example,
                    // "pf" = "12" on page row 3 gives "12_3", so the same parent on other rows
                    // stays separate.
                    mFieldRelationHandler.Add(parentFieldName + "_" + pagedataindex, parentField, mobi_ctrl);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    datasource = GetLookup(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue());
                } else
                    datasource = null;
            } else
                datasource = GetLookup(fieldId, "", "");

            dropdown_ctrl.SetDataSource(datasource);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("16") || dataTypeValue.equals("111")) {
            IMobi_DropDown dropdown_ctrl = new IMobi_DropDown(m_screenbase, ctrlPermission, attributes, ctrlMinfo,
                    ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            dropdown_ctrl.Create();
            mobi_ctrl.setIMobi_control(dropdown_ctrl);
            ArrayList<Lookup> datasource;
            if (attributes.getNamedItem("rf") != null) {
                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
            }
            // parseBoolean yields true only for "true", in any letter case. A missing or different
            // value means offline.
            boolean isonline = (attributes.getNamedItem("online") != null) ? (Boolean.parseBoolean(attributes.getNamedItem("online").getNodeValue())) : false;
            String parentFieldName = "";
            if (attributes.getNamedItem("pf") != null) {
                parentFieldName = attributes.getNamedItem("pf").getNodeValue();
                IMobiCtrl parentField = mFieldMap.get(parentFieldName);
                mobi_ctrl.setFieldRelChildColumn(attributes.getNamedItem("cc").getNodeValue());
                // This follows the same source choice as the multi-select branch, but uses
                // GetDropdown with the child column passed twice and the online flag.
                if (parentFieldName.equals("0"))
                    datasource = GetDropdown(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                else if (parentField != null) {
                    datasource = GetDropdown(fieldId, mobi_ctrl.getFieldRelChildColumn(), "0", mobi_ctrl.getFieldRelChildColumn(), isonline);
                    mFieldRelationHandler.Add(parentFieldName + "_" + pagedataindex, parentField, mobi_ctrl);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    datasource = GetDropdown(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                } else
                    datasource = null;
            } else {
                String childcolumn = "";
                datasource = GetDropdown(fieldId, childcolumn, "", childcolumn, isonline);
            }
            dropdown_ctrl.SetDataSource(datasource);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("112") || dataTypeValue.equals("113")) {
            // The option list is loaded before construction because the constructor takes it. Both
            // "112" and "113" read it without any parent filtering.
            ArrayList<Lookup> datasource;
            if (dataTypeValue.equals("112"))
                datasource = GetDropdown(fieldId, "", "", "", false);
            else {
                datasource = GetDropdown(fieldId, "", "", "", false);
            }
            final IMobi_OptionGroup optionGroup = new IMobi_OptionGroup(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, datasource, mIMFieldOnChangeHandler);
            // The field map is stored on the control so the change callback below can reach other
            // fields through the control it receives.
            mobi_ctrl.setmFieldMap(mFieldMap);
            if (attributes.getNamedItem("rf") != null) {

                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
                // The change callback is attached only when related fields are given. Without
                // "rf", selecting an option triggers nothing from here.
                optionGroup.OnOptionGroupChange = new IMobi_OptionGroup.ImobioptionGroupChange() {


                    @Override
                    public void Onchange(IMobiCtrl optioncontrol, Lookup selectedoption) {
                        SetOnSelectChange(optioncontrol, selectedoption, optioncontrol.getmFieldMap());
                    }
                };

            }

            optionGroup.Create();
            mobi_ctrl.setIMobi_control(optionGroup);
            return mobi_ctrl;
        } else if(dataTypeValue.equals("114")) {
            // The rating control is given no data source.
            IMobi_RatingCtrl ratingCtrl = new IMobi_RatingCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, null, mIMFieldOnChangeHandler);

            ratingCtrl.Create();
            mobi_ctrl.setIMobi_control(ratingCtrl);
            return mobi_ctrl;
        }
        else if ((dataTypeValue.equals("5")) || (dataTypeValue.equals("8"))) {
            IMobi_DateCtrl dateCtrl = new IMobi_DateCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            dateCtrl.Create();
            mobi_ctrl.setIMobi_control(dateCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("6")) {

            IMobi_DateTimeCtrl dateTimeCtrl = new IMobi_DateTimeCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            dateTimeCtrl.Create();
            mobi_ctrl.setIMobi_control(dateTimeCtrl);
            return mobi_ctrl;

        } else if (dataTypeValue.equals("7")) {

            // Type "7" builds a plain label and does not keep its view.
            CreateLabelCtrl(attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("9")) {
            // Types "9" and "10" keep their label views in mLatTextView and mLongTextView. A later
            // node of the same type replaces the stored view.
            mLatTextView = CreateLabelCtrl(attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("10")) {
            mLongTextView = CreateLabelCtrl(attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("101")) {
            IMobi_ImageCtrl imageCtrl = new IMobi_ImageCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            imageCtrl.Create();
            mobi_ctrl.setIMobi_control(imageCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("106")) {
            IMobi_DrawCtrl drawCtrl = new IMobi_DrawCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            drawCtrl.Create();
            mobi_ctrl.setIMobi_control(drawCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("103")) {
            IMobi_ToggleButtonCtrl toggleButtonCtrl = new IMobi_ToggleButtonCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            toggleButtonCtrl.Create();
            mobi_ctrl.setIMobi_control(toggleButtonCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("107") || dataTypeValue.equals("108")) {
            IMobi_ScannerBtnCtrl scannerBtnCtrl = new IMobi_ScannerBtnCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            scannerBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(scannerBtnCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("120")) {

            // "maximagecount" applies only to type "120" and must be an integer when present.
            int maxImageCount;
            if (attributes.getNamedItem("maximagecount") != null) {
                // Without "maximagecount" the limit is 5. Width and height are set only when
                // given; otherwise they keep whatever the reused control already held.
                maxImageCount = Integer.parseInt(attributes.getNamedItem("maximagecount").getNodeValue());
            } else {
                maxImageCount = 5;
            }
            mobi_ctrl.setMaxImageCount(maxImageCount);
            if (attributes.getNamedItem("width") != null) {
                int imagewidth = Integer.parseInt(attributes.getNamedItem("width").getNodeValue());
                mobi_ctrl.setMimageWidth(imagewidth);
            }
            if (attributes.getNamedItem("height") != null) {
                int highwidth = Integer.parseInt(attributes.getNamedItem("height").getNodeValue());
                mobi_ctrl.setMimageHeight(highwidth);
            }

            IMobi_DocScannerBtnCtrl scannerBtnCtrl = new IMobi_DocScannerBtnCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            scannerBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(scannerBtnCtrl);
            return mobi_ctrl;
        }else if (dataTypeValue.equals("123")) {


            if (attributes.getNamedItem("duration") != null) {

                // Gson serialises the raw attribute string, so a duration of 30 is logged with
                // quotes as "30".
                Log.d("TEST_S", "VideoCapture duration : " + new Gson().toJson(attributes.getNamedItem("duration").getNodeValue()));
            }

            if (attributes.getNamedItem("quality") != null) {
                Log.d("TEST_S", "VideoCapture quality : " + new Gson().toJson(attributes.getNamedItem("quality").getNodeValue()));
            }

            if (attributes.getNamedItem("duration") != null) {
                // parseInt throws NumberFormatException on a non-integer value such as "30s",
                // which stops this field from being built. Every numeric video attribute below
                // behaves the same way.
                int duration = Integer.parseInt(attributes.getNamedItem("duration").getNodeValue());
                mobi_ctrl.setDuration(duration);
            }

            if (attributes.getNamedItem("quality") != null) {
                int quality = Integer.parseInt(attributes.getNamedItem("quality").getNodeValue());
                mobi_ctrl.setQuality(quality);
            }
            if (attributes.getNamedItem("video_bit_rate") != null) {
                int video_bit_rate = Integer.parseInt(attributes.getNamedItem("video_bit_rate").getNodeValue());
                mobi_ctrl.setVideo_bit_rate(video_bit_rate);
            }

            if (attributes.getNamedItem("video_frame_rate") != null) {
                int video_frame_rate = Integer.parseInt(attributes.getNamedItem("video_frame_rate").getNodeValue());
                mobi_ctrl.setVideo_frame_rate(video_frame_rate);
            }

            if (attributes.getNamedItem("videoWidth") != null) {
                int videoWidth = Integer.parseInt(attributes.getNamedItem("videoWidth").getNodeValue());
                mobi_ctrl.setVideoWidth(videoWidth);
            }

            if (attributes.getNamedItem("videoHeight") != null) {
                int videoHeight = Integer.parseInt(attributes.getNamedItem("videoHeight").getNodeValue());
                mobi_ctrl.setVideoHeight(videoHeight);
            }
            if (attributes.getNamedItem("videoSize") != null) {
                int videoSize = Integer.parseInt(attributes.getNamedItem("videoSize").getNodeValue());
                mobi_ctrl.setVideoSize(videoSize);
            }

            if (attributes.getNamedItem("capture_function_type") != null) {
                int capture_function_type = Integer.parseInt(attributes.getNamedItem("capture_function_type").getNodeValue());
                mobi_ctrl.setCapture_function_type(capture_function_type);
            }

            IMobi_VideoCtrl scannerBtnCtrl = new IMobi_VideoCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            scannerBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(scannerBtnCtrl);
            return mobi_ctrl;
        }else if (dataTypeValue.equals("124")) {
            IMobi_AttachmentBtnCtrl attachmentBtnCtrl = new IMobi_AttachmentBtnCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            attachmentBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(attachmentBtnCtrl);
            return mobi_ctrl;
        }else if (dataTypeValue.equals("125")) {

            // The sub-form receives the node itself, while other controls get only its attributes.
            IMobi_SubFormCtrl subFormCtrl = new IMobi_SubFormCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth, MlookupMap,node);
            subFormCtrl.Create();
            mobi_ctrl.setIMobi_control(subFormCtrl);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("121")) {
            createFaceRegisterButton(ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("126")) {
            IMobi_ImageLookupCtrl lookupCtrl = new IMobi_ImageLookupCtrl(m_screenbase, ctrlPermission, attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            lookupCtrl.Create();
            // The control is attached before its data source is set, in the same order as the
            // dropdown branches.
            mobi_ctrl.setIMobi_control(lookupCtrl);

            ArrayList<Lookup> datasource;
            if (attributes.getNamedItem("rf") != null) {
                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
            }
            boolean isonline = (attributes.getNamedItem("online") != null) ? (Boolean.parseBoolean(attributes.getNamedItem("online").getNodeValue())) : false;
            String parentFieldName = "";
            if (attributes.getNamedItem("pf") != null) {
                parentFieldName = attributes.getNamedItem("pf").getNodeValue();
                IMobiCtrl parentField = mFieldMap.get(parentFieldName);
                mobi_ctrl.setFieldRelChildColumn(attributes.getNamedItem("cc").getNodeValue());
                // This follows the same parent resolution as the "16" dropdown, but loads through
                // GetDropdownV2.
                if (parentFieldName.equals("0"))
                    datasource = GetDropdownV2(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                else if (parentField != null) {
                    datasource = GetDropdownV2(fieldId, mobi_ctrl.getFieldRelChildColumn(), "0", mobi_ctrl.getFieldRelChildColumn(), isonline);
                    mFieldRelationHandler.Add(parentFieldName + "_" + pagedataindex, parentField, mobi_ctrl);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    datasource = GetDropdownV2(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                } else
                    datasource = null;
            } else {
                String childcolumn = "";
                datasource = GetDropdownV2(fieldId, childcolumn, "", childcolumn, isonline);
            }
            lookupCtrl.SetDataSource(datasource);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("127")) {
            CreateImageViewCtrl(attributes, mobi_ctrl);
            return mobi_ctrl;
        }
        // An unrecognised "dt" still returns the populated IMobiCtrl, but with no control
        // attached.
        return mobi_ctrl;


    }
}
