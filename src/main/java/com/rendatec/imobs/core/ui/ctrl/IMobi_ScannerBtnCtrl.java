/*
 * Builds a form row that scans a code into a field: an optional checkbox, the field label, a
 * right-aligned scan button, and a yellow text view below them holding the field's current value.
 * build must run InitilizeListeners before it attaches the click listener, because
 * scannerclickListener is null until then. On a click the listener checks the camera permissions
 * first. If they are granted, it records the button in ControlBuilder.m_viewDialog, puts a barcode
 * format extra on an Intent, chooses a scanner activity from the "scanner_camera" preference and
 * the SDK level, and starts it from the screen with request code SCANNER. Otherwise it shows
 * ConfirmationDialog, which leads to the app settings page, or asks the system for the
 * permissions.
 */
package com.rendatec.imobs.core.ui.ctrl;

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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rendatec.imobs.core.ControlBuilder;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.scanner.ScanCamXActivity;
import com.rendatec.imobs.core.scanner.ScannerCam2Activity;
import com.rendatec.imobs.core.utility;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IMobi_ScannerBtnCtrl extends IMobi_control {

	 /**
	  * Scale factor and navigation fields, both handed on to createFieldLabel; attributes11 is the
	  * same attribute map given to the superclass and is read in build for "visible" and
	  * "legacyscanner".
	  */
	 float scale;
	NamedNodeMap attributes11;
	private HashMap<String, FieldInfo> navFields;
	/**
	 * Request code passed with the scanner intent, so the screen's activity result for the scan
	 * arrives under this value.
	 */
	private static final int SCANNER = 107;

	
	public IMobi_ScannerBtnCtrl(Screenbase screenBase, String ctrltype,
			NamedNodeMap attributes, String values, String caption,String fieldName,String fieldNameEncoded, IMobiCtrl ctrl,FormData formData, HashMap<String, String> values2, HashMap<String, IMobiCtrl> controls,
			HashMap<String, FieldInfo> NavFields,float scalex) {

		super(screenBase, ctrltype, attributes, values, caption,fieldName,fieldNameEncoded,ctrl,formData,values2,controls);
		attributes11=attributes;
		navFields=NavFields;
		scale=scalex;
	}
	
	private void InitilizeListeners() {
		// The listener expects the clicked view's tag to be the IMobiCtrl that build attaches to
		// the button.
		scannerclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasPermissionsGranted(ControlBuilder.CAMERA_PERMISSIONS)) {
					// This static field is shared by all controls, so each click overwrites the
					// previously stored view.
					ControlBuilder.m_viewDialog = v;
					IMobiCtrl mobiCtrl = (IMobiCtrl) (v.getTag());
					Intent intent = new Intent();
					// An explicit "format" mode attribute takes precedence; otherwise datatype
					// "107" requests "QRCODE,DATAMATRIX", "108" requests "CODE128", and any other
					// datatype sends no format extra.
					Node frmt=mobiCtrl.getModeMap().getNamedItem("format");
					if(frmt!=null) {
						intent.putExtra("format",frmt.getNodeValue());
					}
					else if(mobiCtrl.getDatatype().equals("107"))
						intent.putExtra("format", "QRCODE,DATAMATRIX");
					else if(mobiCtrl.getDatatype().equals("108"))
						intent.putExtra("format", "CODE128");
					try {
						screen.ReadPreferences("scanner");
						String scnType=screen.ReadPreferences("scanner_camera");
						Log.d("TEST_S","Scanne Cam : "+scnType);
						// the Camera2 scanner is only used on newer devices when configured as "2"
						switch (scnType) {
							case "1":
								if (Build.VERSION.SDK_INT > 27) {
									intent.setClass(screen, ScanCamXActivity.class);
								} else {
									intent.setClass(screen, ScanCamXActivity.class);
								}
								break;
							case "2":
								if (Build.VERSION.SDK_INT > 27) {
									intent.setClass(screen, ScannerCam2Activity.class);
								} else {
									intent.setClass(screen, ScanCamXActivity.class);
								}

								break;
							// Any value other than "1" or "2" starts ScanCamXActivity.
							default:
								if (Build.VERSION.SDK_INT > 27) {
									intent.setClass(screen, ScanCamXActivity.class);
								} else {
									intent.setClass(screen, ScanCamXActivity.class);
								}
								break;
						}
					} catch (Exception e) {
						Logger.error(e);
						intent.setClass(screen, ScanCamXActivity.class);
					}
					screen.startActivityForResult(intent, SCANNER);
				} else
					requestCameraPermissions();
			}
		};
	}
	
	/**
	 * Returns true only if every listed permission is granted; an empty array returns true.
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
	
	private void requestCameraPermissions() {
		// When Android reports that a rationale should be shown, the dialog sends the user to the
		// app settings; otherwise the system prompt is shown with request code 1.
		if (screen.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
			new ConfirmationDialog(screen.getPackageName()).show(screen.getFragmentManager(), "dialog");
		} else {
			screen.requestPermissions(ControlBuilder.CAMERA_PERMISSIONS, 1);
		}
	}
	
	@SuppressLint("ValidFragment")
	public static class ConfirmationDialog extends DialogFragment {
		String packageName =  "";
		// The fragment manager re-creates the dialog through this constructor; packageName comes
		// back from the arguments.
		public ConfirmationDialog() {
		}

		/**
		 * The package name goes into the arguments bundle so it survives when the fragment is
		 * re-created without arguments in the constructor.
		 */
		public ConfirmationDialog(String _packageName) {
			packageName = _packageName;
			Bundle args = new Bundle();
			args.putString("packageName", packageName);
			setArguments(args);
		}
		
		private void openAppSettings(DialogInterface dialog, int which) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
			// Opens this app's details page in system settings, where the user can grant the
			// camera permission by hand.
			startActivityForResult(intent, 1005);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			getParentFragment();
			// Reading the name back from the arguments covers both constructors, since the
			// no-argument one leaves the field empty.
			packageName = getArguments().getString("packageName");
			return new AlertDialog.Builder(getActivity())
					.setMessage(R.string.image_permission_request)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
					.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
					.create();
		}
	}
	
	@Override
	protected void build() {
		// Outer container for the whole row; it is stored as the control's parent view at the end
		// of build.
		RelativeLayout relativeLayout = new RelativeLayout(screen);
		InitilizeListeners();
		CheckBox checkBox = null;
		int padding=5;
		// Type "5" adds a checkbox and raises the label padding from 5 to 30 so the text clears
		// it.
		if(type.equals("5"))
		{
		  checkBox=createCheckBox(relativeLayout);
		  padding=30;
		}
		TextView tv=createFieldLabel(getmIMobiCtrl(),relativeLayout,caption,padding,type,info,-2,true,values,navFields,scale);
		// bringToFront moves the checkbox to the end of the child order, so it is drawn above the
		// label and receives touches first.
		if(checkBox!=null)
			checkBox.bringToFront();

		ImageButton imgButton = new ImageButton(screen);
		relativeLayout.addView(imgButton);
		// Datatype "107" shows the QR icon and any other datatype shows the barcode icon, matching
		// the default formats picked in the listener.
		if(getmIMobiCtrl().getDatatype().equals("107")) {
			imgButton.setImageResource(R.drawable.ic_qr);
		}
		else {
			imgButton.setImageResource(R.drawable.ic_barcode);
		}
		imgButton.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgButton.setLayoutParams(param);
		imgButton.setPadding(5,0,5,5);
		imgButton.setOnClickListener(scannerclickListener);
		// The click listener reads this tag back to find the control's format and datatype.
		imgButton.setTag(getmIMobiCtrl());

		RelativeLayout v1 = new RelativeLayout(screen);
		RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		relativeLayout.addView(v1);
		// The 50 dp top padding pushes the value text below the label and the button.
		v1.setPadding(5,utility.dpToPx(50,screen),utility.dpToPx(5,screen),utility.dpToPx(5,screen));


		TextView assignTV = new TextView(screen);
		assignTV.setTextSize(15);
		assignTV.setTextColor(Color.BLACK);
		assignTV.setBackgroundColor(Color.YELLOW);
		v1.addView(assignTV);
		param = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		assignTV.setPadding(0,0,utility.dpToPx(5,screen),utility.dpToPx(5,screen));

		assignTV.setLayoutParams(param);
		assignTV.setGravity(Gravity.CENTER_HORIZONTAL);

		// Order of views: the checkbox (null unless type is "5"), the label, the scan button, then
		// the value text.
		getmIMobiCtrl().setCtrl(new View[]{checkBox,tv,imgButton,assignTV});	
		getmIMobiCtrl().setPCtrl(relativeLayout);
		// The value text is filled from the form data for fieldName when a value exists, and is
		// left empty otherwise.
		if (formData.GetValue(fieldName)!=null)
			assignTV.setText(formData.GetValue(fieldName));
		// Only a "visible" attribute equal to "false" hides the row; a missing attribute or any
		// other value leaves it visible.
		if (attributes11.getNamedItem("visible")!=null && attributes11.getNamedItem("visible").getNodeValue().equals("false")) {
			relativeLayout.setVisibility(View.GONE);
		}
		if (attributes11.getNamedItem("legacyscanner")!=null && attributes11.getNamedItem("legacyscanner").getNodeValue().equals("true")) {
			getmIMobiCtrl().setLegacyMode(true);
		}
	}
	
	private View.OnClickListener scannerclickListener;
}
