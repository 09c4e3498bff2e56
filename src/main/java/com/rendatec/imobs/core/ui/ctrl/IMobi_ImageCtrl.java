/*
 * Adds an image-capture field to a form screen: a label, an optional checkbox, a camera button and
 * a thumbnail view inside one RelativeLayout. build() reads the capture settings from the field's
 * XML attributes into the shared IMobiCtrl and wires the button to SetDialog. SetDialog first
 * makes sure the camera permissions are granted, then starts a camera activity for result with
 * those settings as extras. The clicked view is parked in ControlBuilder.m_cameraDialog so code
 * elsewhere can find it when the result returns. Tapping the thumbnail opens PhotoPreviewActivity
 * when the thumbnail's tag holds a picture reference.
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.Util.StaticObjects;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.ui.CameraFinalActivity;
import com.rendatec.imobs.core.ui.CameraXActivity;
import com.rendatec.imobs.core.ui.PhotoPreviewActivity;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;

public class IMobi_ImageCtrl extends IMobi_control {

    NamedNodeMap attributes6;
    /**
     * Request code passed to startActivityForResult so the screen can tell the camera result apart
     * from its other results.
     */
    public static final int CAMERA_REQUEST = 1888;
    private View.OnClickListener clickListener;
    private HashMap<String, FieldInfo> navFields;
    float scale;
    public IMobi_ImageCtrl(Screenbase screen, String fieldId, NamedNodeMap attr, String type, String caption, String drtsrc, String dbsrc, IMobiCtrl menuCtrl, FormData fd, HashMap<String, String> dft, HashMap<String, IMobiCtrl> cmap,
                           HashMap<String, FieldInfo> navFields, float scale)
    {
        super(screen, fieldId, attr, type, caption, drtsrc, dbsrc, menuCtrl, fd, dft, cmap);
        attributes6 = attr;
        this.navFields = navFields;
        this.scale=scale;
    }

    /**
     * Must run before build() assigns clickListener to the camera button; otherwise the button
     * would get a null listener and do nothing.
     */
    private void InitilizeListeners()
    {
        IMobi_ImageCtrl that = this;
        clickListener = view -> that.SetDialog(view);
    }
    /**
     * Receives the tapped camera button as its argument.
     */
    private void SetDialog(View m_cameraDialog)
    {
        // When any camera permission is missing, this only asks for it and returns, so the user
        // has to tap the button again after granting.
        if(!hasPermissionsGranted(ControlBuilder.CAMERA_PERMISSIONS)) {
            requestCameraPermissions();
            return;
        }

        // Hands the screen's web command handler to the process-wide StaticObjects singleton
        // before the camera activity starts.
        StaticObjects.INSTANCE.setWebCommandHandler(screen.getWebCommandhandler());
        // Only controls whose datatype is "101" launch the camera; for any other datatype the tap
        // does nothing after the permission check.
        if (getmIMobiCtrl().getDatatype().equals("101"))
        {
            // Static and shared across all image controls, so it always holds the button tapped
            // most recently.
            ControlBuilder.m_cameraDialog = m_cameraDialog;
            try
            {

                Intent myintent = new Intent();
                myintent.putExtra("width",getmIMobiCtrl().getMimageWidth());
                myintent.putExtra("height",getmIMobiCtrl().getMimageHeight());
                myintent.putExtra("capturetimeout",getmIMobiCtrl().getmCaptureTimeOut());
                myintent.putExtra("maxexposure",getmIMobiCtrl().getmMaxExposure());
                myintent.putExtra("minexposure",getmIMobiCtrl().getmMinExposure());
                myintent.putExtra("onchange",getmIMobiCtrl().getOnChange());
                // The mode map's optional "camera" attribute is forwarded as is; when it is absent
                // the activity gets no "camera" extra.
                NamedNodeMap modeMap = getmIMobiCtrl().getModeMap();

                if(modeMap.getNamedItem("camera")!=null)
                {
                    myintent.putExtra("camera",modeMap.getNamedItem("camera").getNodeValue());
                }

                // Above API 28 the "camerax" preference picks the activity: CameraXActivity when
                // it reads true, otherwise CameraFinalActivity. At API 28 and below
                // CameraXActivity is always used.
                if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.O_MR1) {
                    //API level 28 >

                    if(UseCameraX())
                    {
                        myintent.setClass(screen.getApplicationContext(), CameraXActivity.class);
                    }
                    else
                    {
                        myintent.setClass(screen.getApplicationContext(), CameraFinalActivity.class);
                    }

                }else{
                    myintent.setClass(screen.getApplicationContext(), CameraXActivity.class);
                }
                screen.startActivityForResult(myintent, CAMERA_REQUEST);
            }
            catch (Exception e)
            {
                Logger.error(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the "camerax" preference equals "true" ignoring case, so "True"
     * counts but an empty string does not. A null value throws on length() and, like any other
     * exception here, is logged and gives false.
     */
    private boolean UseCameraX()
    {
        boolean t = false;
        try
        {
            String camarx = screen.ReadPreferences("camerax");
            if (camarx.length() > 0)
            {
                if (camarx.toLowerCase().equals("true"))
                {
                    t = true;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error(ex);
            t = false;
        }
        return t;
    }

    private boolean UseLegacyCamera()
    {
        boolean t = false;
        try
        {
            String camarx = screen.ReadPreferences("legacycamera");
            if (camarx.length() > 0)
            {
                if (camarx.toLowerCase().equals("true"))
                {
                    t = true;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error(ex);
            t = false;
        }
        return t;
    }

    /**
     * Stops at the first permission that is not granted; an empty array gives true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(screen, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When Android says a rationale should be shown, a dialog offers to open the app's settings
     * page; otherwise the system permission prompt appears with request code 1.
     */
    private void requestCameraPermissions() {
        if (screen.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            new ConfirmationDialog(screen.getPackageName()).show(screen.getFragmentManager(), "dialog");
        } else {
            screen.requestPermissions(ControlBuilder.CAMERA_PERMISSIONS, 1);
        }
    }

    /**
     * The fragment manager re-creates the dialog through the constructor without arguments, and
     * packageName comes back from the dialog's arguments.
     */
    @SuppressLint("ValidFragment")
    public static class ConfirmationDialog extends DialogFragment {
        String packageName = "";
        public ConfirmationDialog() {
        }

        public ConfirmationDialog(String packageName)
        {
            this. packageName = packageName;
            Bundle args = new Bundle();
            args.putString("packageName", packageName);
            setArguments(args);
        }

        /**
         * Opens the system details page for the stored package, where the user can grant the
         * camera permission by hand.
         */
        private void openAppSettings(DialogInterface di, int i) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            startActivityForResult(intent, 1005);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            getParentFragment();
            // Read back from the arguments so that an instance the fragment manager rebuilds
            // through the empty constructor still knows the package.
            packageName = getArguments().getString("packageName");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.image_permission_request)
                    .setPositiveButton(android.R.string.ok, (di, i) -> openAppSettings(di, i))
                    .setNegativeButton(android.R.string.cancel, (di, i) -> di.dismiss())
                    .create();
        }
    }

    /**
     * Type "5" adds a checkbox and widens the label span from 5 to 30 so the label clears it.
     */
    @Override
    protected void build() {
        CheckBox m_checkBox = null;
        int span = 5;
        RelativeLayout rl = new RelativeLayout(screen);
        InitilizeListeners();
        if (this.type.equals("5"))
        {
            span = 30;
            m_checkBox = createCheckBox(rl);
        }

        TextView ti = createFieldLabel(getmIMobiCtrl(), rl, caption, span, type, this.info, RelativeLayout.LayoutParams.WRAP_CONTENT, false, this.values, navFields, scale);
        // Each capture setting is parsed with Integer.parseInt, so a non-numeric value such as
        // "200px" throws NumberFormatException and stops build(). Attributes that are absent leave
        // the control's current values in place.
        if (attributes6.getNamedItem("width") != null)
        {
            getmIMobiCtrl().setMimageWidth(Integer.parseInt(attributes6.getNamedItem("width").getNodeValue()));
        }
        if (attributes6.getNamedItem("height")!= null)
        {
            getmIMobiCtrl().setMimageHeight(Integer.parseInt(attributes6.getNamedItem("height").getNodeValue()));
        }

        if (attributes6.getNamedItem("CaptureTimeout") != null)
        {
            getmIMobiCtrl().setmCaptureTimeOut(Integer.parseInt(attributes6.getNamedItem("CaptureTimeout").getNodeValue()));
        }

        if (attributes6.getNamedItem("MaxExposure") != null)
        {
            getmIMobiCtrl().setmMaxExposure(Integer.parseInt(attributes6.getNamedItem("MaxExposure").getNodeValue()));
        }

        if (attributes6.getNamedItem("MinExposure") != null)
        {
            getmIMobiCtrl().setmMinExposure(Integer.parseInt(attributes6.getNamedItem("MinExposure").getNodeValue()));
        }

        if(m_checkBox!=null){
            m_checkBox.bringToFront();
        }
        // The thumbnail and the camera button are both aligned to the parent's right edge; the
        // 50dp right padding on the thumbnail keeps it from sitting under the button.
        ImageView iv = new ImageView(screen);
        rl.addView(iv);
        RelativeLayout.LayoutParams checkboxparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkboxparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iv.setLayoutParams(checkboxparams);
        iv.setPadding(0,screen.dpToPx(2),screen.dpToPx(50),0);

        ImageButton button = new ImageButton(screen);
        rl.addView(button);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setImageResource(R.drawable.ic_camera);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(params);
        button.setPadding(5,0,5,0);
        button.setOnClickListener(clickListener);

        // Slot order is checkbox, label, button, thumbnail, and the checkbox slot is null unless
        // the type is "5".
        View myviews[] = new View[]{m_checkBox, ti, button, iv };
        button.setTag(getmIMobiCtrl());
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The thumbnail's tag carries the picture reference; while it is null, a tap does
                // nothing.
                if(v.getTag() != null)
                {

                    try
                    {
                        // The camera button, not the thumbnail, goes into the static slot, so the
                        // preview activity can reach the control through the button's tag.
                        ControlBuilder.m_viewDialog = button;
                        String pic = v.getTag().toString();
                        Intent myintent = new Intent();
                        myintent.putExtra("picture", pic);
                        // Animates the thumbnail into the preview as a shared element named
                        // "profile".
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(screen,v,"profile");
                        myintent.setClass(screen, PhotoPreviewActivity.class);
                        screen.startActivity(myintent, options.toBundle());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        getmIMobiCtrl().setCtrl(myviews);
        getmIMobiCtrl().setPCtrl(rl);
        // Only the exact value "false" hides the field; GONE also frees its layout space.
        if (attributes6.getNamedItem("visible") != null)
        {
            if (attributes6.getNamedItem("visible").getNodeValue().equals("false"))
            {
                rl.setVisibility(View.GONE);
            }
        }
    }
}
