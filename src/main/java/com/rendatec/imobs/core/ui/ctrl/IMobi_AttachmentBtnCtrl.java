/*
 * Builds a form field row made of an optional checkbox, a label, an attach button and an
 * attachments indicator icon, and records each file the user picks as a row in the image queue
 * database. Tapping either icon opens a file chooser activity set up from the field's XML
 * attributes, and its result replaces the control's attachment list. When videocall is "1", a
 * local broadcast receiver also takes screenshot files one at a time, inserts each, and replies
 * with the attached count and the min and max limits. Pending screenshot paths and tags go to the
 * chooser on the next tap and are then reset.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.IMBorder;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.filechooser.model.AttachmentModel;
import com.rendatec.imobs.core.filechooser.ui.FileChooserActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;

public class IMobi_AttachmentBtnCtrl  extends IMobi_control {
    /**
     * Field info map from the constructor, passed on to createFieldLabel in build.
     */
    private HashMap<String, FieldInfo> navFields;
    /**
     * The field's XML attribute nodes; build and every tap re-read visible, max, min and the
     * chooser options from it.
     */
    NamedNodeMap attributes2;
    float layoutWeight;
    /**
     * Current attachment models; screenshot broadcasts append to this list, while a chooser result
     * replaces it with a new or empty list.
     */
    ArrayList<AttachmentModel>  attachments = new ArrayList<>();
    /**
     * Control passed to the constructor, used by the receiver and build; onAttachClick instead
     * uses the IMobiCtrl stored in the clicked view's tag, which build sets to getmIMobiCtrl().
     */
    private IMobiCtrl imobiCtrl;
    /**
     * Stays 0 unless build reads a min attribute; it is sent in every count reply.
     */
    private int minimumCount;
    /**
     * Set in build and again on each tap, from max or DEFAULT_MAXIMUM_COUNT.
     */
    private int maximumCount;
    /**
     * Passed to the picker as max_count, and kept as the control's maximum, when the node has no
     * "max" attribute.
     */
    private int DEFAULT_MAXIMUM_COUNT=5 ;

    // Screenshot paths and tags received through the broadcast
    ArrayList<String> screenShotPaths = new ArrayList<>();
    /**
     * Parallel to screenShotPaths, so index i of both lists describes the same screenshot.
     */
    ArrayList<String> screenShotTags = new ArrayList<>();

    /**
     * True only when the videocall attribute is "1"; it decides whether the receiver is registered
     * and whether chooser results read tags from tagList.
     */
    private boolean isScreenShot = false;
    /**
     * Count reported in replies: raised by one per received screenshot and overwritten with the
     * path count of each chooser result.
     */
    private int screenShotCount = 0;

    /**
     * Receives screenshot files one path at a time, stores them as attachments
     * and reports the attached count back.
     */
    private BroadcastReceiver screenShotBroadcast = new BroadcastReceiver() {

        // Dispatches on the status extra: singleFile stores one screenshot, destroy and
        // attachment_bc_destroy unregister this receiver, and requesting_attachment_data only
        // re-sends the count.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts every broadcast received, whatever its status.
            broadcastCount++;
            Log.i("@tag", "Status "+ intent.getStringExtra("status") );
            if (intent.getStringExtra("status").equals("singleFile")) {
                String path = intent.getStringExtra("path");
                String tag = intent.getStringExtra("tag");
                screenShotPaths.add(path);
                screenShotTags.add(tag);

                // Runs after the add, so the first path makes the indicator visible.
                setVisibilityIcon();

                screenShotCount = screenShotCount + 1;

                // The reply goes out before the database insert, so it does not depend on the
                // insert's result.
                sendScreenShotCallback(context, screenShotCount, minimumCount, maximumCount);

                // Whitespace is stripped before the file name and extension are taken; for example
                // "/sdcard/My Shot.png" gives file name "MyShot.png".
                path = path.replaceAll("\\s", "");

                String mFileNamePath = path.substring(path.lastIndexOf("/") + 1);
                DBImageQ dbImageQ = DBImageQ.GetInstance(screen);
                JSONObject jsonObject = new JSONObject();

                try{
                    // The current time in milliseconds becomes unique_key, saved as JSON text in
                    // the insert's last argument.
                    jsonObject.put("unique_key", System.currentTimeMillis());
                }catch (Exception e){}

                // The returned row id, as a string, becomes the AttachmentModel's id.
                long row = dbImageQ.InsertImageFileAttachment("",
                        imobiCtrl.getFieldId(),
                        screen.getFormId(),
                        mFileNamePath,
                        FileUtil.getFileExtensionFromPath(path),
                        "",
                        tag,
                        jsonObject.toString());

                // Appended to the existing list, so screenshots add to what the chooser last set;
                // the whole list is then pushed to the control.
                attachments.add(new AttachmentModel(String.valueOf(row), FileUtil.getFileExtensionFromPath(path), mFileNamePath));
                if(attachments.size()>0){
                    imobiCtrl.setAttachmentList(attachments);
                }

            } else if(intent.getStringExtra("status").equals("destroy")) {
                // Replaces the path list with the list extra, then unregisters; any error from
                // unregistering is ignored.
                screenShotPaths = intent.getStringArrayListExtra("list");
                try{
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(screenShotBroadcast);
                }catch (Exception ignored){}

            }else if(intent.getStringExtra("status").equals("attachment_bc_destroy")) {
                try {
                    // Unregisters through the application context, the same one the constructor
                    // registers with.
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(screenShotBroadcast);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(intent.getStringExtra("status").equals("requesting_attachment_data")) {
                // Lets the other side ask for the current count and limits without sending a file.
                sendScreenShotCallback(context, screenShotCount, minimumCount, maximumCount);
            }
        }

    };

    int broadcastCount=0;

    /**
     * Sends a local broadcast on the callback action with status "count", the attached count and
     * the limits; this receiver only listens on the response action, so it does not get its own
     * reply.
     */
    private void sendScreenShotCallback(Context context, int count, int min, int max) {
        Intent intent = new Intent("broadcast.attachment.response.callback.intent");
        intent.putExtra("status", "count");
        intent.putExtra("attached_count",count);
        intent.putExtra("maximum", max);
        intent.putExtra("minimum", min);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Shows the indicator, index 3 of the view array stored by build, while any screenshot path is
     * held, and makes it invisible otherwise; exceptions are printed and ignored.
     */
    private void setVisibilityIcon() {
        try {
            View[] views = imobiCtrl.getCtrl();
            if(screenShotPaths.size() >0) {
                views[3].setVisibility(View.VISIBLE);
            }else
            {
                views[3].setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only stores its arguments and, for videocall fields, registers the screenshot receiver;
     * views are made in build.
     */
    public IMobi_AttachmentBtnCtrl(Screenbase screen, String tag, NamedNodeMap attributes, String label, String caption, String fieldid, String type, IMobiCtrl imobiCtrl1, FormData fld, HashMap<String, String> values, HashMap<String, IMobiCtrl> ctrlList, HashMap<String, FieldInfo> ctls, float layoutWeight) {
        super(screen, tag, attributes, label, caption, fieldid, type, imobiCtrl1, fld, values, ctrlList);
        attributes2 = attributes;
        navFields = ctls;
        this.layoutWeight = layoutWeight;
        this.imobiCtrl = imobiCtrl1;
        if(attributes.getNamedItem("videocall") != null){
            if(attributes.getNamedItem("videocall").getNodeValue().equals("1")){
                isScreenShot = true;
            }
        }

        if(isScreenShot) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast.attachment.response.intent");
            // Registered with the application context and also kept on the screen as
            // mCurrentScreenShotBroadcast.
            LocalBroadcastManager.getInstance(screen.getApplicationContext()).registerReceiver(screenShotBroadcast, intentFilter);
            screen.mCurrentScreenShotBroadcast = screenShotBroadcast;
        }
    }

    @Override
    protected void build() {
        CheckBox cbox=null;
        TextView text=null;
        ImageButton imageview=null;

        RelativeLayout rl = new RelativeLayout(screen);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int fieldlblwidth = 5;
        // Type "5" adds a checkbox and widens the label offset from 5 to 30.
        if (type.equals("5")) {
            cbox = createCheckBox(rl);
            fieldlblwidth = 30;
        }

        text = createFieldLabel(getmIMobiCtrl(), rl, caption, fieldlblwidth, type,info, ViewGroup.LayoutParams.WRAP_CONTENT, true, values, navFields, layoutWeight);

        if (cbox != null) {
            // Raised above views added to the layout after it, such as the label.
            cbox.bringToFront();
        }

        imageview = new ImageButton(this.screen);
        rl.addView(imageview);
        imageview.setImageResource(R.drawable.ic_attachment);
        imageview.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_END);

        // Margins of 5dp on top, right and bottom keep the attach button off the right edge.
        rlp.setMargins(0, this.screen.dpToPx(5), this.screen.dpToPx(5), this.screen.dpToPx(5));
        imageview.setLayoutParams(rlp);
        imageview.setPadding(5, 0, 5, 5);

        // Icon shown once files are attached
        ImageView imageView1 = new ImageView(this.screen);
        rl.addView(imageView1);

        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(this.screen.dpToPx(40), this.screen.dpToPx(40));
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageView1.setLayoutParams(rlp1);
        // The 50dp right margin keeps this icon to the left of the attach button, which sits at
        // the parent end.
        rlp1.setMargins(0, this.screen.dpToPx(5), this.screen.dpToPx(50), 0);
        imageView1.setPadding(5, 5, 5, 5);
        imageView1.setBackground(new IMBorder(0x10000000, 5));
        // Hidden until a chooser result or a screenshot shows it.
        imageView1.setVisibility(View.GONE);
        imageView1.setImageResource(R.drawable.ic_attachments);
        // Replaces the IMBorder background set just above with a transparent color.
        imageView1.setBackgroundColor(Color.TRANSPARENT);


        Date today = new Date();
        // The instance id is the build time as twelve digits, two each for year, month, day, hour,
        // minute and second; onAttachClick adds it to the chooser's fieldid extra.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String dateInstance = sdf.format(today);

        getmIMobiCtrl().setFieldinstanceId(dateInstance);
        imageview.setOnClickListener(clickListener);
        imageView1.setOnClickListener(clickListener);
        // The order is fixed: index 3 is the indicator that setVisibilityIcon and the chooser
        // callback show and hide; cbox is null unless type is "5".
        View[] ctl = {cbox, text, imageview, imageView1};
        // The tag is how onAttachClick finds the control for the clicked icon.
        imageview.setTag(getmIMobiCtrl());
        imageView1.setTag(getmIMobiCtrl());
        getmIMobiCtrl().setCtrl(ctl);
        getmIMobiCtrl().setPCtrl(rl);

        //Nodevisiblity
        if (attributes2.getNamedItem("visible") != null) {
            if (attributes2.getNamedItem("visible").getNodeValue().equals("false")) {
                rl.setVisibility(View.GONE);
            }
        }
        if((attributes2.getNamedItem("max") != null)){
            // Integer.parseInt throws NumberFormatException when max is not a whole number.
            maximumCount = Integer.parseInt( attributes2.getNamedItem("max").getNodeValue());
            imobiCtrl.setAttachmentMaximumSize(maximumCount);
        } else
            imobiCtrl.setAttachmentMaximumSize(maximumCount = DEFAULT_MAXIMUM_COUNT);

        if((attributes2.getNamedItem("min") != null)){
            // Parsed the same way as max; with no min attribute, minimumCount keeps 0 and the
            // control's minimum is not set.
            minimumCount = Integer.parseInt( attributes2.getNamedItem("min").getNodeValue());
            imobiCtrl.setAttachmentMinimumSize(minimumCount);
        }

    }

    View.OnClickListener clickListener = v -> onAttachClick(v);


    /**
     * Registers a result launcher, builds the chooser intent from the attributes, hands over
     * pending screenshots, resets them and launches.
     */
    private void onAttachClick(View v) {
        final IMobiCtrl control = (IMobiCtrl) v.getTag();

        // The launcher is registered on each tap under the key "attachment", and its callback
        // keeps this tap's control.
        ActivityResultLauncher<Intent> resultLauncher = screen.getActivityResultRegistry().register("attachment",
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any result other than RESULT_OK leaves the attachments and the indicator
                        // unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            ArrayList<String> filePath = result.getData().getStringArrayListExtra("pathList");
                            ArrayList<String> tagList = result.getData().getStringArrayListExtra("tagList");

                            Log.i("@tag", "pathList size " + "onActivity result pathList " + filePath.size() + " tagList " + tagList.size());

                            View[] ctl = control.getCtrl();
                            // The count becomes the number of returned paths, replacing any
                            // screenshot tally.
                            screenShotCount = filePath.size() ;
                            sendScreenShotCallback(screen.getApplicationContext(), screenShotCount, minimumCount, maximumCount);

                            if (filePath.size() > 0) {
                                ArrayList<AttachmentModel> arrayList = new ArrayList<>();
                                ctl[3].setVisibility(View.VISIBLE);
                                // unique_key starts at the current millis and rises by one per
                                // file, so three files get keys such as 1000, 1001 and 1002.
                                long dtime = System.currentTimeMillis();
                                for (int x = 0; x < filePath.size(); x++) {
                                    String path = filePath.get(x);
                                    path = path.replaceAll("\\s", "");
                                    String mFileNamePath = path.substring(path.lastIndexOf("/") + 1);

                                    DBImageQ dbImageQ = DBImageQ.GetInstance(screen);
                                    JSONObject jsonObject = new JSONObject();

                                    try{
                                        jsonObject.put("unique_key", dtime);
                                    }catch (Exception e){}
                                    dtime += 1;

                                    String tag = "";
                                    // Tags are read by index only for videocall fields; tagList
                                    // must then hold at least as many entries as pathList.
                                    if(isScreenShot) {

                                        tag = tagList.get(x);
                                    }

                                    long row = dbImageQ.InsertImageFileAttachment("",
                                            control.getFieldId(),
                                            screen.getFormId(),
                                            mFileNamePath,
                                            FileUtil.getFileExtensionFromPath(path),
                                            "",
                                            tag,
                                            jsonObject.toString());

                                    arrayList.add(new AttachmentModel(String.valueOf(row), FileUtil.getFileExtensionFromPath(path), mFileNamePath));
                                }
                                // The file name is the list's toString, for example "[/a/x.png,
                                // /a/y.pdf]".
                                control.setFileName(filePath.toString());
                                if(arrayList.size()>0){
                                    control.setAttachmentList(arrayList);
                                    // The new list replaces earlier attachments, including any
                                    // added by the receiver.
                                    attachments = arrayList;
                                }
                            } else {//no file selected
                                // An OK result with no paths clears the attachment list, the
                                // selected value and the indicator.
                                control.setAttachmentList(null);
                                attachments = new ArrayList<>();

                                control.setSelectedValue("");
                                ctl[3].setVisibility(View.GONE);
                            }
                        }
                    }
                });

        //Default extensions
        String[] extensionList = {"txt", "pdf", "doc",
                "jpg", "jpeg", "png",
                "mp4", "3gp"
        };
        // When present, the max attribute sets both the chooser's max_count and maximumCount.
        int max_count = DEFAULT_MAXIMUM_COUNT;
        Intent photoPickerIntent = new Intent(screen, FileChooserActivity.class);
        if (attributes2.getNamedItem("max") != null) {
            max_count = Integer.parseInt(attributes2.getNamedItem("max").getNodeValue());
            maximumCount = Integer.parseInt(attributes2.getNamedItem("max").getNodeValue());
        } else {
            maximumCount = max_count;
        }
        photoPickerIntent.putExtra("max_count", max_count);

        if(attributes2.getNamedItem("min") != null){
            photoPickerIntent.putExtra("min_count", Integer.parseInt(attributes2.getNamedItem("min").getNodeValue()));
        }
        if(attributes2.getNamedItem("filetypes") != null){
            String extension = attributes2.getNamedItem("filetypes").getNodeValue();
            // filetypes replaces the defaults wholesale; it is split on commas with no trimming,
            // so "jpg, png" yields " png".
            extensionList = extension.split(",");
        }
        if(attributes2.getNamedItem("filesize") != null){
            photoPickerIntent.putExtra("filesize", Integer.parseInt( attributes2.getNamedItem("filesize").getNodeValue()));
        }

        if(attributes2.getNamedItem("source_type") != null){
            photoPickerIntent.putExtra("source_type", Integer.parseInt ( attributes2.getNamedItem("source_type").getNodeValue()));
        }
        if( attributes2.getNamedItem("width") != null){
            photoPickerIntent.putExtra("width", Integer.parseInt( attributes2.getNamedItem("width").getNodeValue()));
        }
        if( attributes2.getNamedItem("height") != null){
            photoPickerIntent.putExtra("height", Integer.parseInt ( attributes2.getNamedItem("height").getNodeValue()));
        }

        photoPickerIntent.putExtra("label", control.getLabel());
        // Joins field id, build's instance id and the control instance, the last after an
        // underscore.
        photoPickerIntent.putExtra("fieldid", control.getFieldId()+control.getFieldinstanceId()+"_"+control.getInstance());

        photoPickerIntent.putExtra("extensions", extensionList);
        // Pending screenshots go to the chooser before the lists are replaced below.
        photoPickerIntent.putExtra("screenShotList" , screenShotPaths);
        photoPickerIntent.putExtra("tagList", screenShotTags);
        int videoCallLinked = 0;
        if(attributes2.getNamedItem("videocall") != null){
            if(attributes2.getNamedItem("videocall").getNodeValue().equals("1")){
                videoCallLinked = 1;
            }
        }

        photoPickerIntent.putExtra("isVideoCallLinked", videoCallLinked);

        // New lists are assigned rather than clearing the old ones, so the lists put into the
        // intent keep their contents.
        screenShotPaths = new ArrayList<>();
        screenShotTags = new ArrayList<>();

        // The callback above handles the chooser's result.
        resultLauncher.launch(photoPickerIntent);
    }
}
