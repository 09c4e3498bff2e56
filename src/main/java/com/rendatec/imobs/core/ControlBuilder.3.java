package com.rendatec.imobs.core;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.Util.StaticObjects;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.ui.Imobi_Draw;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DateTimePicker;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ControlBuilder {
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
    private  View.OnClickListener clickListener;
    private View.OnClickListener scannerclickListener;
    /**
     * Holds the view that launched the last camera, scanner, picker or draw activity. Result
     * handlers cast its tag to IMobiCtrl, so only the most recent request can be matched to a
     * control.
     */
    public  static View m_cameraDialog;
    public static View m_viewDialog;
    private  View.OnClickListener drawclickListener;
    private Screenbase m_screenbase;
    /**
     * Shared across all builders; SetControlWidth treats this value as dp.
     */
    private static float mDisplayWidth;

    private void HandleDrawMapRequext( int requestCode, int resultCode, Intent data){

        if(resultCode == Screenbase.RESULT_OK) {
            try {
                byte[] img = data.getByteArrayExtra("bitmap");
                Bitmap photo = BitmapFactory.decodeByteArray(img, 0, img.length);
                IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
                ImageView imageView = (ImageView) controlData.getCtrl()[3];
                // Only the on-screen preview is scaled to 40x40; the full bitmap is what gets
                // compressed and stored.
                imageView.setImageBitmap(m_screenbase.scaleBitmap(photo, 40, 40));
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 90 has no effect.
                photo.compress(Bitmap.CompressFormat.PNG, 90, blob);
                String strBlobrString = Base64.encodeBytes(blob.toByteArray());

                try {
                    DBImageQ dbImageQ = DBImageQ.GetInstance(m_screenbase);
                    long mImageId = dbImageQ.InsertImage("", controlData.getFieldId(), m_screenbase.getFormId(), strBlobrString, "p", "");
                    // The view tag holds the database row id, and the change handler receives that
                    // id as text rather than the image data.
                    imageView.setTag(mImageId);
                    if (mIMFieldOnChangeHandler != null) {
                        mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), mImageId + "");
                        if (mIMFieldOnChangeHandler.ismHasAutoSave()) {
                            dbImageQ.SetAutoSave(mImageId + "");
                        }

                    }
                } catch (Exception e) {
                    // On a failed insert the preview is cleared and the bitmap released before
                    // returning, so the control shows no image and no instance state is written.
                    imageView.setImageDrawable(null);
                    photo.recycle();
                    if (e.getMessage().contains("space is not enough"))
                        m_screenbase.ShowAlert("Error", "Space is not available to store image");
                    else
                        m_screenbase.ShowAlert("Error", "Unable to process image. Please try again");
                    return;
                }

                // Reached only after a successful insert; the Base64 text is also kept as instance
                // state for the field.
                imageView.setVisibility(View.VISIBLE);
                m_screenbase.SetInstanceState(controlData.getFieldId(), strBlobrString);
            } catch (Exception ex) {
                Logger.error(ex);
            } catch (Error er) {
                er.printStackTrace();
            }
        }

    }


    private void HandleScannerResult(int requestCode, int resultCode, Intent data) {



        try {
            if (resultCode == Screenbase.RESULT_OK) {

                if (m_screenbase == null)
                    return;
                // The scanned text comes from the shared app instance, not from the result intent.
                String barcode_result = IMobiApp.GetInstance().getMcaptbarode();
                IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
                // ctrl[3] must be a TextView for scanner controls and an ImageView for draw
                // controls.
                TextView edText = (TextView) controlData.getCtrl()[3];
                edText.setText(barcode_result);
                String preValue = m_screenbase.GetInstanceState(controlData.getFieldId());
                String CurValue = edText.getText().toString();
                if (preValue != CurValue) {
                    m_screenbase.SetInstanceState(controlData.getFieldId(), CurValue);
                }
                // Web validation runs only when the control has a non-empty onChange attribute.
                if (controlData.getOnChange().length() > 0)
                    ExecuteWebValidation(controlData, barcode_result);
                if (mIMFieldOnChangeHandler != null)
                    mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), barcode_result);
            }
        } catch (Exception ex) {
            Logger.error(ex);
            Logger.Log(ex);
        } catch (Error erro) {

        }
    }

    private void InitilizeListeners() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDialog(view);
            }
        };


        drawclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDrawViewDialog(view);
            }
        };
        scannerclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Stored statically so the result handler can find the control whose tag receives
                // the scanned value.
                m_viewDialog = view;
                IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
                Intent intent;

                intent = new Intent();
                // An explicit "format" attribute wins over the datatype defaults; datatypes other
                // than 107 and 108 send no format extra.
                if (controlData.getModeMap().getNamedItem("format") != null) {
                    intent.putExtra("format", controlData.getModeMap().getNamedItem("format").getNodeValue());
                } else {
                    if (controlData.getDatatype().equals("107")) {
                        intent.putExtra("format", "QRCODE,DATAMATRIX");
                    } else if (controlData.getDatatype().equals("108")) {
                        intent.putExtra("format", "CODE128");
                    }
                }

                try {
                    String type = m_screenbase.ReadPreferences("scanner");
                    String camera = m_screenbase.ReadPreferences("scanner_camera");
                    Log.d("TEST_S", "Scanne Cam : " + camera);
                    // API 28 and above may choose the Camera2 scanner when "scanner_camera" is
                    // "2"; every other value, and every older device, uses ScanCamXActivity.
                    if (Build.VERSION.SDK_INT > 27) {
                        switch (camera) {
                            case "2":
                                intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScannerCam2Activity.class);
                                break;
                            default:
                                intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScanCamXActivity.class);
                        }
                    } else {
                        intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScanCamXActivity.class);
                    }
                } catch (Exception ex) {
                    Logger.error(ex);
                    intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScanCamXActivity.class);
                }
                m_screenbase.startActivityForResult(intent, 107);
            }
        };

    }

    private boolean IsFieldHidden(String fieldname, HashMap<String, FieldInfo> mappings) {
        // A field counts as hidden only when it is mapped and its type is exactly "hide"; null
        // mappings or an unknown name give false.
        if (mappings != null && mappings.get(fieldname) != null) {
            FieldInfo fieldinfo = mappings.get(fieldname);
            if (fieldinfo.getMfieldType() != null && fieldinfo.getMfieldType().equals("hide"))
                return true;
        }
        return false;
    }

    private String ReplaceTags(String fieldvalue, HashMap<String, FieldInfo> mappings) {
        try {
            Pattern pat = Pattern.compile("\\[[a-zA-Z0-9]*\\]");
            Matcher mat = pat.matcher(fieldvalue);
            // The matcher scans the original text, so replacing within fieldvalue does not shift
            // its positions. A repeated tag is found again, but all its copies were already
            // replaced on the first hit.
            while (mat.find()) {
                String field = mat.group();
                FieldInfo fieldinfo = mappings.get(field.replaceAll("\\[", "").replaceAll("\\]", ""));
                if (fieldinfo != null) {
                    // The tag becomes a regex by escaping its brackets; the characters inside are
                    // letters and digits and need no escaping. A tag with no mapping is left in
                    // the text.
                    fieldvalue = fieldvalue.replaceAll(field.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]"), fieldinfo.getmFieldValue());
                }
            }
            // This pass runs only after field names are replaced, so a lowercase tag that names a
            // field gets the field value and never reaches Commandhandler. Only tags left over,
            // made of lowercase letters with optional ":digits" parts, run as commands.
            Pattern pat1 = Pattern.compile("\\[([a-z]*(:[0-9]*)*)\\]");
            Matcher mat1 = pat1.matcher(fieldvalue);
            while (mat1.find()) {
                String mcommands = mat1.group();
                String mainCmd = mcommands.replaceAll("\\[", "").replaceAll("\\]", "");
                String results = Commandhandler.GetInstance(m_screenbase).ExecuteCommands(mainCmd);
                fieldvalue = fieldvalue.replaceAll(mcommands.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]"), results);

            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return fieldvalue;
    }

    private String ReplaceTags(String fieldvalue, HashMap<String, String> mApihashmap, HashMap<String, FieldInfo> mappings) {
        try {
            Pattern pat = Pattern.compile("#\\[[a-zA-Z0-9]*\\]#");
            Matcher mat = pat.matcher(fieldvalue);
            while (mat.find()) {
                String field = mat.group();
                String fieldinfo = mApihashmap.get(field.replaceAll("#\\[", "").replaceAll("\\]#", ""));
                field = field.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]");
                if (fieldinfo != null) {
                    fieldvalue = fieldvalue.replaceAll(field, fieldinfo);
                } else {
                    // An API tag with no entry in mApihashmap is removed, not left in place,
                    // unlike unknown field tags in the two-argument overload.
                    fieldvalue = fieldvalue.replaceAll(field, "");
                }
            }

            // The #[name]# pass must run before the field and command pass; otherwise the inner
            // [name] would be replaced there and the surrounding # signs would remain. Example:
            // "#[id]#-[qty]" with API value id=7 and field qty=3 gives "7-3".
            fieldvalue = ReplaceTags(fieldvalue, mappings);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return fieldvalue;
    }

    private void SetAutoSave(String formid, int instance, String fieldname, String value) {
        try {
            if (mIMFieldOnChangeHandler != null)
                mIMFieldOnChangeHandler.HandleOnChange(formid, instance, fieldname, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void SetId(View cntrl, String Id) {
        try {
            // A non-numeric id leaves the view id unchanged and is only logged.
            int intId = Integer.parseInt(Id);
            cntrl.setId(intId);
        } catch (Exception ex) {
            Logger.Log(ex);
        }

    }

    private void SetImageSrc(View cntrl, String imageUrl) {
        try {
            imageUrl = ImageManager.GetImageUrl(m_screenbase, imageUrl);
            RequestBuilder<Drawable> rb2 = Glide.with(m_screenbase)
                    .load(imageUrl)
                    .centerCrop().placeholder(R.mipmap.img_loading)
                    .dontAnimate();
            // The view must be an ImageView; any failure, including a wrong view type, is only
            // logged.
            rb2.into((ImageView) cntrl);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }



    private void SetControlWidth(HashMap<String, IMobiCtrl> controls) {
        if (controls != null) {
            for (IMobiCtrl ctrldata : controls.values()) {
                View[] ctrls = ctrldata.getCtrl();

                if (ctrls != null) {
                    // ctrls[1] is the label; datatypes 112, 113 and 114 keep their own label
                    // width.
                    if (ctrls[1] != null && !ctrldata.getDatatype().equals("112") && !ctrldata.getDatatype().equals("113") && !ctrldata.getDatatype().equals("114")) {
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) ((TextView) ctrls[1]).getLayoutParams();
                        // The cast binds before the division, so this is integer division of the
                        // truncated width. For example, 721.5 gives 721 / 2 = 360, which is then
                        // treated as dp and converted to pixels.
                        mParams.width = utility.dpToPx((int) mDisplayWidth / 2, m_screenbase);
                    }
                    if (!ctrldata.getDatatype().equals("3") && !ctrldata.getDatatype().equals("7") && !ctrldata.getDatatype().equals("101") && !ctrldata.getDatatype().equals("106")
                            && !ctrldata.getDatatype().equals("103") && !ctrldata.getDatatype().equals("107") && !ctrldata.getDatatype().equals("108") && !ctrldata.getDatatype().equals("112")
                            && !ctrldata.getDatatype().equals("113") && !ctrldata.getDatatype().equals("114") && !ctrldata.getDatatype().equals("120") && !ctrldata.getDatatype().equals("121")
                            && !ctrldata.getDatatype().equals("127") && !ctrldata.getDatatype().equals("124") && !ctrldata.getDatatype().equals("123")) {
                        // ctrls[2] is the input view, resized to half the display width for every
                        // datatype not in the list above.
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) ctrls[2].getLayoutParams();
                        mParams.width = utility.dpToPx((int) mDisplayWidth / 2, m_screenbase);
                    }
                }
            }
        }
    }

    private void SetDialog(View view) {
        m_viewDialog = view;
        IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
        int set_mode = 6;
        // Datatype 5 opens the picker in mode 5, datatype 8 in mode 8, datatype 6 in time mode 6
        // and 101 starts the camera; any other datatype does nothing.
        if (controlData.getDatatype().equals("5") || controlData.getDatatype().equals("8")) {
            Button tvDate = (Button) view;
            if (controlData.getDatatype().equals("8")) {
                set_mode = 8;
            } else {
                set_mode = 5;
            }
            IMobi_DateTimePicker datePicker = new IMobi_DateTimePicker(m_screenbase, tvDate.getText().toString(), tvDate, set_mode);
            datePicker.show();
            datePicker.setDateChangeClickHandler(new IMobi_DateTimePicker.OnDateChangeClickHandler() {
                @Override
                public void onChange(View view, String Day) {
                    Button tvDate = (Button) view;
                    tvDate.setText(Day);
                    // The control is re-read from the view passed to the callback rather than
                    // captured from the outer scope.
                    IMobiCtrl controlData = (IMobiCtrl) view.getTag();
                    String preValue = m_screenbase.GetInstanceState(controlData.getFieldId());
                    String CurValue = tvDate.getText().toString();
                    if (controlData.getOnChange().length() > 0)
                        ExecuteWebValidation(controlData, Day);
                    if (preValue != CurValue) {
                        m_screenbase.SetInstanceState(controlData.getFieldId(), CurValue);
                    }


                    if (ControlBuilder.this.mIMFieldOnChangeHandler != null) {
                        ControlBuilder.this.mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), Day);
                    }
                }

            });

        } else if (controlData.getDatatype().equals("6")) {
            m_viewDialog = view;
            Button tvTime = (Button) view;
            IMobi_DateTimePicker datePicker = new IMobi_DateTimePicker(m_screenbase, tvTime.getText().toString(), tvTime, 6);
            datePicker.show();
            datePicker.setDateChangeClickHandler(new IMobi_DateTimePicker.OnDateChangeClickHandler() {
                @Override
                public void onChange(View view, String Day) {
                    Button tvDate = (Button) view;
                    tvDate.setText(Day);
                    IMobiCtrl controlData = (IMobiCtrl) view.getTag();
                    String preValue = m_screenbase.GetInstanceState(controlData.getFieldId());
                    String CurValue = tvDate.getText().toString();
                    if (controlData.getOnChange().length() > 0)
                        ExecuteWebValidation(controlData, Day);

                    if (preValue != CurValue) {
                        m_screenbase.SetInstanceState(controlData.getFieldId(), CurValue);
                    }

                    if (ControlBuilder.this.mIMFieldOnChangeHandler != null) {
                        ControlBuilder.this.mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), Day);
                    }
                }

            });
        } else if (controlData.getDatatype().equals("101")) {


            m_cameraDialog = view;
            m_viewDialog = view;

            try {
                // The intent carries only extras, so the web command handler reaches the camera
                // activity through the shared StaticObjects instance.
                StaticObjects.INSTANCE.setWebCommandHandler(m_screenbase.getWebCommandhandler());
                Intent intent = new Intent();
                intent.putExtra("width", controlData.getMimageWidth());
                intent.putExtra("height", controlData.getMimageHeight());
                intent.putExtra("capturetimeout", controlData.getmCaptureTimeOut());
                intent.putExtra("maxexposure", controlData.getmMaxExposure());
                intent.putExtra("minexposure", controlData.getmMinExposure());
                intent.putExtra("onchange",controlData.getOnChange());
                NamedNodeMap mattributes = controlData.getModeMap();
                if (mattributes.getNamedItem("camera") != null)
                    intent.putExtra("camera", mattributes.getNamedItem("camera").getNodeValue());
                // From API 28 the CameraX screen is used only when the "camerax" preference is
                // true; older devices always get CameraXActivity.
                if (android.os.Build.VERSION.SDK_INT > 27) {
                    if(UseCameraX()) {
                        intent.setClass(m_screenbase.getApplicationContext(), com.rendatec.imobs.core.ui.CameraXActivity.class);
                    }
                    else{
                        intent.setClass(m_screenbase.getApplicationContext(), com.rendatec.imobs.core.ui.CameraFinalActivity.class);
                    }
                } else {
                    intent.setClass(m_screenbase.getApplicationContext(), com.rendatec.imobs.core.ui.CameraXActivity.class);
                }

                m_screenbase.startActivityForResult(intent, 1888);

            } catch (Exception ex) {
                Logger.error(ex);
            }


        }
    }


    /////**********************************Draw ********************************************////

    private void SetDrawViewDialog(View view) {

        try {
            m_viewDialog = view;
            IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();

            Intent intent;
            intent = new Intent();
            intent.setClass(m_screenbase, Imobi_Draw.class);
            intent.putExtra("name", controlData.getLabel());
            m_screenbase.startActivityForResult(intent, 106);

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }


    private void SetHideMandatoryAttributes(IMobiCtrl valInfo, Node item) {
        NamedNodeMap attrs = item.getAttributes();

        if (attrs.getNamedItem("onvisible") != null) {
            String onVisibleFields = attrs.getNamedItem("onvisible").getNodeValue();
            // An empty attribute leaves the list unset. Items are split on commas without
            // trimming, so "a, b" yields " b".
            if (onVisibleFields.length() > 0)
                valInfo.setOnVisibleFields(onVisibleFields.split(","));
        }
        if (attrs.getNamedItem("onhide") != null) {
            String onHidefields = attrs.getNamedItem("onhide").getNodeValue();
            if (onHidefields.length() > 0)
                valInfo.setonhideFields(onHidefields.split(","));
        }
        if (attrs.getNamedItem("onmandatory") != null) {
            String onMandatoryfields = attrs.getNamedItem("onmandatory").getNodeValue();
            if (onMandatoryfields.length() > 0)
                valInfo.setOnMandatoryFields(onMandatoryfields.split(","));
        }
    }


    private boolean UseCameraX() {
        boolean mbtnreturn = false;
        try {
            String cameraXEnable = m_screenbase.ReadPreferences("camerax");
            // True only for "true" in any letter case; an empty or other value, or an exception
            // while reading, gives false.
            if (cameraXEnable.length() > 0 && cameraXEnable.toLowerCase().equals("true"))
                mbtnreturn = true;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return mbtnreturn;
    }

    private boolean UseLegacyCamera() {
        boolean mbtnreturn = false;
        try {
            String cameraXEnable = m_screenbase.ReadPreferences("legacycamera");
            // Same rule as UseCameraX, applied to the "legacycamera" preference.
            if (cameraXEnable.length() > 0 && cameraXEnable.toLowerCase().equals("true"))
                mbtnreturn = true;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return mbtnreturn;
    }

    private void WriteInfoToImage(Canvas canvas, String strInfo, int height) {
        try {
            try{
                Pattern commandPattern = Pattern.compile("\\[[a-z0-9:]*\\]");
                Matcher mat = commandPattern.matcher(strInfo);
                while (mat.find()) {
                    String cmd = mat.group();
                    CharSequence charCmdValue;
                    // [lat], [long] and [date] are built in; [date] uses the device clock in
                    // dd/MM/yyyy HH:mm:ss form.
                    if (cmd.equals("[lat]"))
                        charCmdValue = String.valueOf(m_screenbase.GetLatitude());
                    else if (cmd.equals("[long]"))
                        charCmdValue = String.valueOf(m_screenbase.GetLongitude());
                    else if (cmd.equals("[date]")) {
                        Date date = new Date();
                        SimpleDateFormat prev_Format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        String resultstr = prev_Format.format(date.getTime());
                        charCmdValue = resultstr;
                    }else {
                        cmd = cmd.replace("[", "").replace("]", "");
                        String val = Commandhandler.GetInstance(m_screenbase).ExecuteCommands(cmd);
                        charCmdValue = val;
                        if (val.length() > 0) {
                            // Brackets are restored so the literal replace below targets the whole
                            // tag.
                            cmd = "[" + cmd + "]";
                        } else {
                            HashMap<String, String> hashMap = IMobiApp.GetInstance().GetFielValue();
                            // A tag with no command result and no entry in the app field map stays
                            // in the text unchanged.
                            if (!hashMap.containsKey("[" + cmd + "]"))
                                continue;
                            charCmdValue = hashMap.get(cmd);
                        }
                    }
                    strInfo = strInfo.replace(cmd, charCmdValue);
                }
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }catch (IndexOutOfBoundsException ex){
                ex.printStackTrace();
            }


            String[] strLines = strInfo.split("\n");
            // lines are drawn bottom-up, 15px apart
            for (int i = strLines.length-1; i >= 0 ; i--){
                String val = strLines[i];
                // The first line drawn sits 15px above the given height. For example, three lines
                // with height 400 are placed at 385, 370 and 355, the last line lowest.
                height-=15;
                writeTextOnDrawable(canvas,val, height);
            }
        }catch (Exception ex){
            Logger.error(ex);
        }

    }

}
