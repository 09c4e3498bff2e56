/*
 * Builds a form row with a scan button that starts ScanActivity and, when a document comes back,
 * records it in the image queue database and can show a thumbnail. build lays out an optional
 * checkbox, a label, the scan button and a hidden thumbnail ImageView. It tags the button and
 * thumbnail with the shared control object and gives both the same click listener. startScan reads
 * size, count and label settings from that control, registers a result callback and launches the
 * scanner. The callback derives a file name from the returned Uri path, inserts a queue row,
 * stores the row id as the control's selected value, and shows or hides the thumbnail held in the
 * fourth control slot.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.IMBorder;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.scanner.ScanActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_DocScannerBtnCtrl extends IMobi_control {
    NamedNodeMap attributes5;

    private HashMap<String, FieldInfo> navFields;
    float ctrlWidth;
    /**
     * Created with the object, so it already exists when build attaches it to both views.
     */
    View.OnClickListener scanClickListener = view -> {
        startScan(view); };

    public IMobi_DocScannerBtnCtrl(Screenbase sb, String type, NamedNodeMap attributes, String popid,
                                   String instanceid, String xmlDirPath, String currentInstanceId, IMobiCtrl mobiCtrl,
                                   FormData formData, HashMap<String, String> values, HashMap<String, IMobiCtrl> mIMobiCtrls,
                                   HashMap<String, FieldInfo> navFieldMap, float ctrlWidth) {
        super(sb, type, attributes, popid, instanceid, xmlDirPath, currentInstanceId, mobiCtrl, formData, values, mIMobiCtrls);
        this.attributes5 = attributes;
        this.navFields = navFieldMap;
        this.ctrlWidth = ctrlWidth;
    }

    private void startScan(View v) {
        // The tag set in build; the scan button and the thumbnail both carry it, so either one can
        // start a scan for this control.
        final IMobiCtrl ct = (IMobiCtrl) v.getTag();

        // A launcher is registered under the key "docscanner" on each click, and its callback
        // closes over ct, so the result is applied to the control that was tapped.
        ActivityResultLauncher<Intent> startForResult = screen.getActivityResultRegistry().register("docscanner", new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                // Results other than RESULT_OK leave the control as it was.
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    Uri uri = result.getData().getData();
                                    String filePath = uri.getPath();

                                    View[] rowCtrl = ct.getCtrl();
                                    View tempCtrl;

                                    Log.d("TEST_S","filePath : "+filePath);
                                    // A path of one character or less counts as no file and clears
                                    // the selection. Otherwise the name is the text after the last
                                    // slash, so /docs/scan_1.pdf gives scan_1.pdf.
                                    if (filePath.length() > 1) {
                                        String selectedFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                        ct.setFileName(selectedFileName);

                                        DBImageQ imageQ = DBImageQ.GetInstance(screen);
                                        FileManager.FileReadtostream(uri.getPath());

                                        // The returned value is the new row's id. Zero or less
                                        // returns here, leaving the selection and thumbnail
                                        // unchanged, although the file name set above is kept.
                                        long status = imageQ.InsertImage("", ct.getFieldId(), screen.getFormId(),
                                                selectedFileName, "d", "");
                                        if (status <= 0) {
                                            return;
                                        }
                                        // The selected value is the queue row id as text, not the
                                        // file name.
                                        ct.setSelectedValue(String.valueOf(status));
                                        // The img extra, when present, is a Uri string for a
                                        // preview image; without it the thumbnail is hidden.
                                        if(result.getData().getStringExtra("img") != null) {
                                            // Slot 3 is the thumbnail ImageView created in build.
                                            tempCtrl = rowCtrl[3];
                                            tempCtrl.setVisibility(View.VISIBLE);
                                            String imagePath = result.getData().getStringExtra("img");
                                            Bitmap bitmap = null;

                                            try {
                                                // If loading fails, bitmap stays null, and
                                                // setImageBitmap(null) leaves the thumbnail shown
                                                // but empty.
                                                bitmap = MediaStore.Images.Media.getBitmap(screen.getContentResolver(), Uri.parse(imagePath));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            ((ImageView) tempCtrl).setImageBitmap(bitmap);
                                        } else {
                                            tempCtrl = rowCtrl[3];
                                            tempCtrl.setVisibility(View.GONE);
                                        }
                                    } else {ct.setSelectedValue("");
                                        tempCtrl = rowCtrl[3];
                                        tempCtrl.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
        Intent intent = new Intent(screen, ScanActivity.class);
        intent.putExtra("width", ct.getMimageWidth());
        intent.putExtra("height", ct.getMimageHeight());
        intent.putExtra("max_count", ct.getMaxImageCount());
        intent.putExtra("label", ct.getLabel());
        // Joins the field id, the instance stamp set in build, an underscore and the instance:
        // field F1, stamp S and instance 2 give F1S_2.
        intent.putExtra("fieldid", ct.getFieldId()+""+ct.getFieldinstanceId()+"_"+ct.getInstance());

        startForResult.launch(intent);
    }

    @Override
    protected void build() {
        RelativeLayout mrelative = new RelativeLayout(screen);
        mrelative.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox mcheckbox = null;
        int labelpadding = 5;
        // A checkbox is added only for control type "5", and with it the label padding grows from
        // 5 to 30.
        if (type.equals("5")) {
            mcheckbox = createCheckBox(mrelative);
            labelpadding = 30;
        }
        TextView mlabel = createFieldLabel(getmIMobiCtrl(), mrelative,
                    caption, labelpadding, type, info, -2, true, values, navFields, ctrlWidth);

        if(mcheckbox != null)
            mcheckbox.bringToFront();

        ImageButton scanButton = new ImageButton(screen);
        mrelative.addView(scanButton);
        scanButton.setImageResource(R.drawable.ic_doc);
        scanButton.setBackgroundColor(0);
        RelativeLayout.LayoutParams alparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The scan button sits at the end edge, with 5 dp margins on top, end and bottom.
        alparam.addRule(RelativeLayout.ALIGN_PARENT_END);
        alparam.setMargins(0,screen.dpToPx(5),screen.dpToPx(5),screen.dpToPx(5));
        scanButton.setLayoutParams(alparam);
        scanButton.setPadding(5,0,5,5);

        ImageView imageView = new ImageView(screen);
        mrelative.addView(imageView);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(screen.dpToPx(40),
                screen.dpToPx(40));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(iconParams);
        // Margins set after setLayoutParams still apply because they change the same params
        // object; the 50 dp right margin keeps the 40 dp thumbnail clear of the scan button's
        // corner.
        iconParams.setMargins(0,screen.dpToPx(5),screen.dpToPx(50),0);
        imageView.setPadding(5,5,5,5);
        imageView.setBackground(new IMBorder(0x10000000, 5));
        // Hidden until a scan returns a preview; a preview bitmap replaces the PDF icon.
        imageView.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.ic_pdf);

        Date instance = new Date();
        // The yyMMddHHmmss stamp has one-second resolution, so rows built within the same second
        // share an instance id, which then appears in the scanner's fieldid extra.
        String f = new SimpleDateFormat("yyMMddHHmmss").format(instance);
        getmIMobiCtrl().setFieldinstanceId(f);
        scanButton.setOnClickListener(scanClickListener);
        imageView.setOnClickListener(scanClickListener);
        scanButton.setTag(getmIMobiCtrl());
        imageView.setTag(getmIMobiCtrl());
        // Four slots: checkbox (null unless type "5"), label, scan button and thumbnail; the
        // result callback relies on the thumbnail staying at index 3.
        getmIMobiCtrl().setCtrl(new View[]{mcheckbox, mlabel, scanButton, imageView});
        getmIMobiCtrl().setPCtrl(mrelative);
        // Only an explicit visible="false" hides the row; a missing attribute or any other value
        // leaves it shown.
        if(attributes5.getNamedItem("visible") != null && attributes5.getNamedItem("visible").getNodeValue().equals("false"))
            mrelative.setVisibility(View.GONE);
    }
}
