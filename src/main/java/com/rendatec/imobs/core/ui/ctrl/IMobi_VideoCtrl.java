/*
 * Builds a form row for a video field: an optional checkbox, a label, a right-aligned camera
 * button and a preview icon that starts out invisible. Pressing the camera button first checks the
 * runtime permissions, using one list below Android 10 and another from 10 on. If any are missing
 * it either shows a rationale dialog or asks the system for them, and it stops there. Once all are
 * granted, it records the pressed view in ControlBuilder.m_videoDialog and starts a capture
 * activity for a result. The capture settings are taken from the IMobiCtrl. The activity is chosen
 * by API level, the "camerax" preference and the capture function type. The preview icon opens a
 * playback activity only when its tag holds a path.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.ui.CamXVideoActivity;
import com.rendatec.imobs.core.ui.Camera2VideoActivity;
import com.rendatec.imobs.core.ui.Camera2VideoCaptureLongPressActivity;
import com.rendatec.imobs.core.ui.VideoPreviewActivity;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_VideoCtrl extends IMobi_control{

    /**
     * The attribute map of the field element; build reads sizes, exposure limits, the capture
     * timeout and visibility from it.
     */
    NamedNodeMap attributes15;
    /**
     * Set by InitilizeListeners, which build must call before it attaches this to the camera
     * button; otherwise a null listener would be set.
     */
    View.OnClickListener dialogClickListener;
    private HashMap<String, FieldInfo> navFields;
    float textScale;
    /**
     * The request code passed to startActivityForResult, so the capture result comes back to the
     * screen under this value.
     */
    public static final int VIDEO_CAMERA_REQUEST = 123;

    public IMobi_VideoCtrl(Screenbase screen, final String type, final NamedNodeMap attributes,
                           final String info, final String caption, final String fieldName, final String lblval,
                           final IMobiCtrl ctrlControl, final FormData formData, final HashMap<String, String> labelValues,
                           HashMap<String,IMobiCtrl> ctrlMap, HashMap<String, FieldInfo> navFields, float textScale)
    {
        super(screen,type,attributes,info,caption,fieldName,lblval,ctrlControl,formData,labelValues,ctrlMap);
        this.attributes15 = attributes;
        this.navFields = navFields;
        this.textScale = textScale;
    }

    private void InitilizeListeners() {
         dialogClickListener = v -> IMobi_VideoCtrl.this.SetDialog(v);
    }

    /**
     * Requires API 23 because the shouldShowRequestPermissionRationale and requestPermissions
     * calls on the activity exist only from then on.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void SetDialog(View v){
        // When permissions are missing it requests them and returns, so the user has to press the
        // button again after granting them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // For android 9 or older
            if (!hasPermissionsGranted(ControlBuilder.VIDEO_PERMISSIONS_LEGACY)) {
                requestVideoPermissions();
                return;
            }
        } else {
            // For android 10 or newer
            if (!hasPermissionsGranted(ControlBuilder.VIDEO_PERMISSIONS)) {
                requestVideoPermissions();
                return;
            }
        }

        // Opening Camera(x) or Camera2 Video
        ControlBuilder.m_videoDialog  = v;

        try {

            Intent intent;
            // O_MR1 is API 27, so this branch covers API 28 and up. There, the "camerax"
            // preference selects CameraX; otherwise capture function type 1 selects
            // Camera2VideoActivity and any other value selects the long-press activity. At API 27
            // and below, CameraX is always used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                if (UseCameraX()) {
                    intent = new Intent(screen, CamXVideoActivity.class);
                } else {
                    if (getmIMobiCtrl().getCapture_function_type() == 1) {
                        intent = new Intent(screen, Camera2VideoActivity.class);
                    } else {
                        intent = new Intent(screen, Camera2VideoCaptureLongPressActivity.class);
                    }
                }
            } else {
                intent = new Intent(screen, CamXVideoActivity.class);
            }

            intent.putExtra("cam_selection", 0);
            // For example, a 15-second duration is sent as 15000.
            intent.putExtra("capture_time", getmIMobiCtrl().getDuration() * 1000); //duration is in seconds so needs in to millisecs
            intent.putExtra("capture_bit_rate", getmIMobiCtrl().getVideo_bit_rate());
            intent.putExtra("capture_frame_rate", getmIMobiCtrl().getVideo_frame_rate());


            intent.putExtra("outputWidth", getmIMobiCtrl().getVideoWidth());
            intent.putExtra("outputHeight", getmIMobiCtrl().getVideoHeight());
            intent.putExtra("fileSize", getmIMobiCtrl().getVideoSize());
            intent.putExtra("capture_function_type", getmIMobiCtrl().getCapture_function_type());
            intent.putExtra("capture_size", getmIMobiCtrl().getQuality());
            //camera
            NamedNodeMap attr = getmIMobiCtrl().getModeMap();
            // The camera extra is added only when the mode map has a "camera" attribute;
            // getModeMap must not return null here.
            if (attr.getNamedItem("camera") != null){
                intent.putExtra("camera", attr.getNamedItem("camera").getNodeValue());
            }

            screen.startActivityForResult(intent, VIDEO_CAMERA_REQUEST);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger.error(e);
        }

    }

    /**
     * Returns true only when the stored preference equals "true", ignoring case. If
     * ReadPreferences returns null, the length call throws and the catch returns false.
     */
    private boolean  UseCameraX() {
        try {
            boolean flag = false;
            String camx = screen.ReadPreferences("camerax");
            if (camx.length() > 0 && camx.toLowerCase().equals("true")) {
                flag = true;
            }
            return flag;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Every permission must be granted; an empty array gives true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(screen,permission)!= PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rationale checks run in order: RECORD_AUDIO, then WRITE_EXTERNAL_STORAGE (before Android
     * 10 only), then CAMERA. The first one that needs a rationale shows a dialog that leads to the
     * app settings instead of asking again. Only when none does is the system request made, with
     * REQUEST_VIDEO_PERMISSIONS as its code.
     */
    private void requestVideoPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // for android 9 or older
            if (screen.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                new ConfirmationDialog(screen.getPackageName(), screen.getString(R.string.legacy_permission_request)).show(screen.getFragmentManager(), "dialog");
            } else if (screen.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new ConfirmationDialog(screen.getPackageName(), screen.getString(R.string.legacy_permission_request)).show(screen.getFragmentManager(), "dialog");
            } else if (screen.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                new ConfirmationDialog(screen.getPackageName(), screen.getString(R.string.legacy_permission_request)).show(screen.getFragmentManager(), "dialog");
            } else {
                screen.requestPermissions(ControlBuilder.VIDEO_PERMISSIONS_LEGACY, ControlBuilder.REQUEST_VIDEO_PERMISSIONS);
            }
        } else {
            // for android 10 or newer
            if (screen.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                new ConfirmationDialog(screen.getPackageName(), screen.getString(R.string.permission_request)).show(screen.getFragmentManager(), "dialog");
            } else if (screen.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                new ConfirmationDialog(screen.getPackageName(), screen.getString(R.string.permission_request)).show(screen.getFragmentManager(), "dialog");
            } else {
                screen.requestPermissions(ControlBuilder.VIDEO_PERMISSIONS, ControlBuilder.REQUEST_VIDEO_PERMISSIONS);
            }
        }
    }

    @Override
    protected void build() {

        int leftMargin = 5;
        RelativeLayout p = new RelativeLayout(screen);
        CheckBox cBox = null;

        // Must run before the camera button receives dialogClickListener further down.
        InitilizeListeners();

        if (type.equals("5")) {
            cBox = createCheckBox(p);
            leftMargin = 30;
        }

        TextView textViewLabel = createFieldLabel(getmIMobiCtrl(),p, caption, leftMargin, type, info,ViewGroup.LayoutParams.WRAP_CONTENT,false, values, navFields, textScale);

        // These five attributes are parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException out of build.
        if (attributes15.getNamedItem("width") != null) {
            getmIMobiCtrl().setMimageWidth(
                    Integer.parseInt(attributes15.getNamedItem("width").getNodeValue()));
        }

        if (attributes15.getNamedItem("height") != null) {
            getmIMobiCtrl().setMimageHeight(
                    Integer.parseInt(attributes15.getNamedItem("height")
                            .getNodeValue()));
        }

        if (attributes15.getNamedItem("CaptureTimeout") != null) {
            getmIMobiCtrl().setmCaptureTimeOut(
                    Integer.parseInt(attributes15.getNamedItem("CaptureTimeout")
                            .getNodeValue()));
        }
        if(attributes15.getNamedItem("MaxExposure") != null) {
            getmIMobiCtrl().setmMaxExposure(
                    Integer.parseInt(attributes15.getNamedItem("MaxExposure")
                            .getNodeValue()));
        }

        if(attributes15.getNamedItem("MinExposure") != null) {
            getmIMobiCtrl().setmMinExposure(
                    Integer.parseInt(attributes15.getNamedItem("MinExposure")
                            .getNodeValue()));
        }

        // Keep the checkbox above the other children of the layout.
        if (cBox != null) {
            cBox.bringToFront();
        }

        final ImageButton editText = new ImageButton(screen);

        ImageView videoPreviewImage = new ImageView(screen);
        p.addView(videoPreviewImage);
        RelativeLayout.LayoutParams params_imgBtn = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params_imgBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoPreviewImage.setLayoutParams(params_imgBtn);
        // Both icons align to the parent's right edge, so the 50dp right padding keeps the preview
        // icon to the left of the camera button.
        videoPreviewImage.setPadding(0, screen.dpToPx(2), screen.dpToPx(50),
                0);
        videoPreviewImage.setImageResource(R.drawable.ic_baseline_video_library_24);
        // INVISIBLE keeps the icon's space in the layout while hiding it.
        videoPreviewImage.setVisibility(View.INVISIBLE);


        p.addView(editText);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setImageResource(R.drawable.ic_baseline_videocam_24);
        RelativeLayout.LayoutParams params_imgBtn2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params_imgBtn2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editText.setLayoutParams(params_imgBtn2);
        editText.setPadding(5, 0, 5, 0);
        editText.setOnClickListener(dialogClickListener);

        // The index order is 0 for the checkbox (null unless type is "5"), 1 for the label, 2 for
        // the camera button and 3 for the preview icon.
        final View[] views = new View[]{cBox, textViewLabel, editText, videoPreviewImage};
        // The camera button's tag carries the IMobiCtrl.
        editText.setTag(getmIMobiCtrl());
        videoPreviewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEST_S", "Click on VideoPreview Button");
                String logMessage = "Tag Null";
                String TAG = "TEST_S";
                // The tag's string form is passed as the "url" extra, and the preview opens with a
                // shared-element transition named "profile".
                if (v.getTag() != null) {
                    try {
                        String webPath = v.getTag().toString();
                        Log.d("TEST_S", "Video imageQid");
                        Intent intent = new Intent();
                        intent.putExtra("url", webPath);

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(
                                        screen,
                                        v,
                                        "profile"
                                );
                        intent.setClass(screen, VideoPreviewActivity.class);
                        screen.startActivity(intent, options.toBundle());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        logMessage = e.getMessage();
                        TAG = "TETS_S";
                    }
                }
                // This is reached only when the tag is null or starting the preview threw, and it
                // logs which of the two happened.
                Log.d(TAG, logMessage);
            }
        });

        getmIMobiCtrl().setCtrl(views);
        getmIMobiCtrl().setPCtrl(p);

        // Only the literal "false" hides the row, and it hides the whole layout.
        if (attributes15.getNamedItem("visible") != null) {
            String visible = attributes15.getNamedItem("visible").getNodeValue();
            if (visible.equals("false")) {
                p.setVisibility(View.GONE);
            }
        }

    }

    @SuppressLint("ValidFragment")
    public static class ConfirmationDialog extends DialogFragment {
        String packageName = "";
        String message = "";

        // The fragment manager re-creates the dialog through this constructor; packageName and
        // message come back from the arguments.
        public ConfirmationDialog() {
        }

        /**
         * The values are put both in fields and in the arguments Bundle, so they survive
         * re-creation through the no-argument constructor.
         */
        public ConfirmationDialog(String packageName, String message) {
            this.packageName = packageName;
            this.message = message;
            Bundle args = new Bundle();
            args.putString("packageName", packageName);
            args.putString("message", message);
            setArguments(args);
        }

        private void openAppSettings(DialogInterface dialog, int which) {
            Intent pintent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            pintent.setData(uri);
            // The settings screen is started from the fragment with request code 1005, so any
            // result returns to this fragment.
            startActivityForResult(pintent, 1005);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            getParentFragment();
            // The fields are re-read from the arguments each time the dialog is created, which
            // restores them after re-creation.
            packageName = getArguments().getString("packageName");
            message = getArguments().getString("message");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .create();
        }
    }
}
