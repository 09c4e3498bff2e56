package com.rendatec.imobs.core;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.button.MaterialButton;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.IMBorder;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.scanner.ScanActivity;
import com.rendatec.imobs.faceunlock.ui.main.FaceRegisterActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ControlBuilder {

	private Screenbase m_screenbase;
	
	/**
	 * The lines stack upward in 15 px steps from the bottom: Long at -15, Lat at -30, Dt at -45,
	 * and fieldText, when set, at -60. Errors are logged, not thrown.
	 */
	private void WriteLatLongInfo(Canvas canvas, int canvasHeight) {
		try {

			 Date currentTime = new Date();
		        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		        String tds=format.format(currentTime.getTime());
		
			String lonText = "Long:" + m_screenbase.GetLongitude();
			writeTextOnDrawable(canvas, lonText ,canvasHeight -15);
			String latText = "Lat:" + m_screenbase.GetLatitude();
			writeTextOnDrawable(canvas, latText,canvasHeight -30);
			String dtText = "Dt:" + tds;
			writeTextOnDrawable(canvas, dtText,canvasHeight -45);
			if(m_screenbase.fieldText!=null) {
			writeTextOnDrawable(canvas, m_screenbase.fieldText,canvasHeight -60);
			}

		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	private void writeTextOnDrawable(Canvas canvas, String text, int height) {

		try {

			Typeface tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTypeface(tf);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(10);

			float measureText = paint.measureText(text);

			Paint mTextShadowPaint = new Paint();
			mTextShadowPaint.setShadowLayer(3.0f, 3.0f, 3.0f, 0xFF555555);
			mTextShadowPaint.setColor(0xFF555555);
			mTextShadowPaint.setTypeface(tf);
			mTextShadowPaint.setTextAlign(Paint.Align.CENTER);
			mTextShadowPaint.setTextSize(10);

			// Paint is centre-aligned, so this keeps the left edge 2 px from the canvas edge. For
			// example, a text 80 px wide gets centre 42 and spans 2 to 82.
			float centreX = measureText / 2.0f + 2;
			float offset = 1;
			// The shadow is drawn first, 1 px lower right, so the white text is painted over it.
			canvas.drawText(text, centreX + offset,  height + offset,
					mTextShadowPaint);
			canvas.drawText(text, centreX ,  height, paint);

		} catch (Exception ex) {
			Logger.error(ex);
		}
	}
	
	private void createFaceRegisterButton(String typeatt, NamedNodeMap attributes, String frm, String fldlbl, String fldval,
			String autoid, IMobiCtrl ictrl,
			FormData formData, HashMap<String, String> lzycontrols, HashMap<String, FieldInfo> fieldMap){
		
		RelativeLayout cntview = new RelativeLayout(m_screenbase);
		ViewGroup.LayoutParams cntparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		cntview.setLayoutParams(cntparams);
		int labelpadd = 5;
		CheckBox optional = null;
		// Type "5" adds an optional checkbox, and the label padding grows from 5 to 30 to leave
		// room for it.
		if(typeatt.equals("5")){
			labelpadd = 30;
			optional = this.CreateOptional(cntview);
		}
		
		TextView lblview = CreateLabel(ictrl, cntview, fldlbl, labelpadd, typeatt, frm, ViewGroup.LayoutParams.WRAP_CONTENT, true, lzycontrols, fieldMap);
		// This is raised after the label is added so the label does not cover it.
		if (optional != null)
			optional.bringToFront();

		ImageButton button = new ImageButton(m_screenbase);
		cntview.addView(button);
		
		int imageResource = R.drawable.ic_face;
		
		button.setImageResource(imageResource);
		button.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(	ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
	
		buttonLayoutParams.setMargins(0, m_screenbase.dpToPx(5),
				m_screenbase.dpToPx(5), m_screenbase.dpToPx(5));
		button.setLayoutParams(buttonLayoutParams);
		button.setPadding(5, 0, 5, 5);
		
		ImageView preview = new ImageView(m_screenbase);
		cntview.addView(preview);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(m_screenbase.dpToPx(40), m_screenbase.dpToPx(40));
		previewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		preview.setLayoutParams(previewLayoutParams);
		// These margins are set on the params object already attached to the preview. The 50 dp
		// right margin keeps the preview clear of the end-aligned button.
		previewLayoutParams.setMargins(0, m_screenbase.dpToPx(5),
				m_screenbase.dpToPx(50), 0);
		preview.setPadding(5, 5, 5, 5);
		preview.setBackground(new IMBorder(0x10000000, 5));
		preview.setVisibility(View.GONE);

		preview.setImageResource(imageResource);
		
		Date currentTime = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

		// This is second resolution, yyMMddHHmmss. It is appended to the field id to form the
		// value sent to the face register and scan screens.
		ictrl.setFieldinstanceId(format.format(currentTime));
		
		button.setOnClickListener(clickListener);
		preview.setOnClickListener(clickListener);
		
		
		button.setTag(ictrl);
		preview.setTag(ictrl);

		// Index order matters: the result callbacks read slot 3 as the preview image. Slot 0 is
		// null unless typeatt is "5".
		ictrl.setCtrl(new View[] { optional, lblview, button, preview });

		ictrl.setPCtrl(cntview);
		
		// Only the exact value "false" hides the container. A missing or other value leaves it
		// shown.
		if (attributes.getNamedItem("visible") != null
				&& attributes.getNamedItem("visible").getNodeValue()
						.equals("false"))
			cntview.setVisibility(View.GONE);
		
	}
	
	/**
	 * Height comes before width. For example, 400x300 resized to height 150 and width 200 scales
	 * by 0.5 on both axes. Any Exception or Error, such as running out of memory, returns null.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		try {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
	
			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false);
			return resizedBitmap;
		}catch (Exception ex) {
            Logger.error(ex);
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
	}
	
	private void showInfoAlert(String message, String buttonText, final View alertLayout){
		m_screenbase.ShowAlert("Info: " + message, buttonText);
	}
	
	/**
	 * relatedFields is a comma-separated list of field ids. Each control's own related fields are
	 * hidden first, so a chain like A to B to C is hidden all the way down. Ids with no control
	 * are skipped.
	 */
	private void hideRelatedFields(String relatedFields, String frmid, int itemno){
		String[] relatedFieldsArray = relatedFields.split(",");
		ArrayList<String> fieldList = new ArrayList<String>(Arrays.asList(relatedFieldsArray));
		for (int i = 0; i < fieldList.size(); i++) {
			IMobiCtrl ctrl = GetIMobiCtrl(frmid, itemno, fieldList.get(i));
			if(ctrl != null){
				if (ctrl.getrelatedFields() != null && ctrl.getrelatedFields().length() > 0){
					hideRelatedFields(ctrl.getrelatedFields(), ctrl.getFormid(), ctrl.getInstance());
				}
				if(ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125")){
					// For datatypes 109 and 125 a separate container, whose view id is the numeric
					// form id, is hidden too. parseInt throws if the form id is not numeric.
					LinearLayout rest_container = (LinearLayout) ctrl.getPCtrl().getRootView().findViewById(Integer.parseInt(ctrl.getFormid()));
					if(rest_container != null){
						rest_container.setVisibility(View.GONE);
					}
				}
				ctrl.getPCtrl().setVisibility(View.GONE);
				ctrl.setVisible(false);
			}
		}
	}
	private boolean showControlInfo(View v) {

		IMobiCtrl ctrltag = (IMobiCtrl) v.getTag();
		Toast.makeText(
				m_screenbase,
				"SC("+ m_screenbase.getScreenid() +") - FR(" + ctrltag.getFormid() + ") - FL("
						+ ctrltag.getFieldId() + ")", Toast.LENGTH_SHORT)
				.show();
		return false;
	}
	
	/**
	 * A listed field is shown only while actrl is visible. Fields not in the list, or a null list,
	 * are always hidden.
	 */
	private void applyControlVisibility(ArrayList<String> visible_fields, IMobiCtrl ctrl, LayoutAnimationController controller, IMobiCtrl actrl){
		if(visible_fields != null && visible_fields.contains(ctrl.getFieldId())){
			((ViewGroup) ctrl.getPCtrl()).setLayoutAnimation(controller);
			if(actrl.isVisible()){
				ctrl.getPCtrl().setVisibility(View.VISIBLE);
				ctrl.setVisible(true);
			}
			Log.i("#CTRL_VISIBLE", ctrl.getFieldId());
			// For these datatypes the stored selection is pushed back to the web command handler
			// when the field is shown again.
			if(ctrl.getDatatype().equals("4") || ctrl.getDatatype().equals("110") || ctrl.getDatatype().equals("112") || ctrl.getDatatype().equals("113") || ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125") || ctrl.getDatatype().equals("16") || ctrl.getDatatype().equals("111") || ctrl.getDatatype().equals("126")){
				if(ctrl.getSelectedValue() != null){
					m_screenbase.getWebCommandhandler().SetFieldValueInternalV2(ctrl.getFormid(), ctrl.getInstance(), ctrl.getFieldId(), ctrl.getSelectedValue());
				}
				if(ctrl.getDatatype().equals("4") || ctrl.getDatatype().equals("110")) {
					// Datatypes 4 and 110 must keep a Spinner in slot 2, because the select-change
					// handler is re-run with its current item.
					Spinner spinner = (Spinner)ctrl.getCtrl()[2];
					Lookup item = (Lookup) spinner.getSelectedItem();
					SetOnSelectChange(ctrl, item, ctrl.getmFieldMap());
				}
			}
			if(ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125")){
				LinearLayout rest_container = (LinearLayout) ctrl.getPCtrl().getRootView().findViewById(Integer.parseInt(ctrl.getFormid()));
				if(rest_container != null){
					rest_container.setVisibility(View.VISIBLE);
				}
			}
		}else{
			// A null relatedFields skips both the recursive hide and the container hide. An empty
			// string hides only this control's own 109/125 container.
			if(ctrl.getrelatedFields() != null){
				if(ctrl.getrelatedFields().length() > 0){
					hideRelatedFields(ctrl.getrelatedFields(), ctrl.getFormid(), ctrl.getInstance());
				}else{
					if(ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125")){
						LinearLayout rest_container = (LinearLayout) ctrl.getPCtrl().getRootView().findViewById(Integer.parseInt(ctrl.getFormid()));
						if(rest_container != null){
							rest_container.setVisibility(View.GONE);
						}
					}
				}
			}
			ctrl.getPCtrl().setVisibility(View.GONE);
			ctrl.setVisible(false);
			Log.i("#CTRL_INVISIBLE", ctrl.getFieldId());
		}
	}
	
	/**
	 * The button and the preview share this listener, and both carry the same IMobiCtrl as their
	 * tag.
	 */
	View.OnClickListener clickListener = (v) -> {
		launchFaceRegister(v);
	};
	
	private void launchFaceRegister(View view) {
		final IMobiCtrl control =  (IMobiCtrl)view.getTag();
		ActivityResultLauncher<Intent> startForResult =	m_screenbase.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result.getResultCode() == Activity.RESULT_OK) {
							Intent intent = result.getData();
							// Handle the Intent
							Uri uri = intent.getData();
							String filepath = uri.getPath();
							// ctrls follows the order set in createFaceRegisterButton, so ctrls[3]
							// is the preview ImageView.
							View ctrls[] = control.getCtrl();
							View imgview;
							// A path of one character or less, such as "/", is ignored, and the
							// control keeps its previous value.
							if (filepath.length() > 1) {

								Bitmap orgImage = null;

								if (filepath != null && filepath.length() > 0) {
									orgImage = BitmapFactory.decodeFile(filepath);
								}

								Bitmap resizedBitmap = orgImage.copy(Bitmap.Config.ARGB_8888, true);
								orgImage.recycle();
								Bitmap b = resizedBitmap;

								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								b.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
								
								String bytestoStr = Base64.encodeBytes(bytes.toByteArray());
								// The preview is decoded again from the file because orgImage has
								// already been recycled.
								Bitmap previewimage = BitmapFactory.decodeFile(filepath);
								if (bytestoStr.length() > 0) {
									// The image is stored as Base64 JPEG with type "j". Only a
									// positive row id counts as success, and that id becomes the
									// field value.
									long rowid = DBImageQ.GetInstance(m_screenbase).InsertImage("", control.getFieldId(),m_screenbase.getFormId(), bytestoStr,"j","");
									if (rowid > 0) {

										control.setSelectedValue(String.valueOf(rowid));
										imgview = ctrls[3];
										imgview.setVisibility(View.VISIBLE);
										((ImageView) imgview).setImageBitmap(previewimage);
										String fid = intent.getStringExtra("faceId");
										control.setFaceId(fid);
									} else {
										control.setSelectedValue("");
										imgview = ctrls[3];
										imgview.setVisibility(View.GONE);
									}
								}
								else {
									m_screenbase.ShowAlert("Error","Face registration failed. Please try again");
								}
							}
						}
					}
				});
		
		Intent intent = new Intent(m_screenbase, FaceRegisterActivity.class);

		intent.putExtra("label", control.getLabel());
		intent.putExtra("mode", "0");
		intent.putExtra("value", (control.getFieldId() + control.getFieldinstanceId()) );
		startForResult.launch(intent);
	}	
	
	private void launchFileScanner(View view) {

		final IMobiCtrl control =  (IMobiCtrl)view.getTag();
		ActivityResultLauncher<Intent> startForResult =	m_screenbase.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result.getResultCode() == Activity.RESULT_OK) {
							Intent intent = result.getData();
							// Handle the Intent
							Uri uri = intent.getData();
							String filepath = uri.getPath();
							View ctrls[] = control.getCtrl();
							View imgview;
							Log.d("TEST_S","filePath : "+filepath);
							if (filepath.length() > 1) {
								// filepath contains file name
								String filereference = filepath.substring(filepath.lastIndexOf("/")+1);
								control.setFileName(filereference);
								DBImageQ db =  DBImageQ.GetInstance(m_screenbase);
								FileManager.FileReadtostream(uri.getPath());

								// Only the file name is stored, with type "d", not the file
								// content.
								long rowid = db.InsertImage("", control.getFieldId(),m_screenbase.getFormId(), filereference,"d","");
								if (rowid > 0) {
									control.setSelectedValue(String.valueOf(rowid));
									if(intent.getStringExtra("img")!=null) {
										imgview = ctrls[3];
										imgview.setVisibility(View.VISIBLE);
										// The "img" extra is read as a content URI. On IOException
										// bmp stays null and the preview shows nothing.
										String pathOfBmp =
				                                intent.getStringExtra("img");
		                                Bitmap bmp = null;
				                                try {
				                                    bmp = MediaStore.Images.Media.getBitmap(
				                                        m_screenbase.getContentResolver(), Uri.parse(pathOfBmp));
				                                } catch (IOException e) {
				                                    e.printStackTrace();
				                                }
				                            ((ImageView) imgview).setImageBitmap(bmp);
									}else {
										imgview = ctrls[3];
										imgview.setVisibility(View.GONE);
									}
								}
							} else {

								control.setSelectedValue("");
								imgview = ctrls[3];

								imgview.setVisibility(View.GONE);
							}
						}
					}
				});
		
		Intent intent = new Intent(m_screenbase, ScanActivity.class);

		intent.putExtra("width", control.getMimageWidth());
		intent.putExtra("height", control.getMimageHeight());
		intent.putExtra("max_count", control.getMaxImageCount());
		intent.putExtra("label", control.getLabel());
		intent.putExtra("fieldid", (control.getFieldId() + control.getFieldinstanceId()));
		
		startForResult.launch(intent);
		
	}
	
	/**
	 * Defaults are set before the loop so attributes can override them. Attribute names are
	 * lowercased, but values are matched as given. Attributes apply in document order.
	 */
	public MaterialButton CreateButton(Node node, String frmno, HashMap<String, FieldInfo> fieldMap,
			String temp_s_frmExpire) {
	
	MaterialButton btnctrl = new MaterialButton(m_screenbase);

	IMobiCtrlBase ctrlbase = new IMobiCtrlBase();
	ctrlbase.setFormid(frmno);
	Node att;
	NamedNodeMap cattmap = node.getAttributes();
	btnctrl.setBackgroundColor(Color.parseColor("#A7A9AC"));
	btnctrl.setTextColor(Color.parseColor("#000000"));
	btnctrl.setMinHeight(45);
	RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
	btnParams.setMargins(5, 2, 5, 2);
	btnctrl.setLayoutParams(btnParams);

	for (int j = 0; j < cattmap.getLength(); ++j) {

		att = cattmap.item(j);
		String attname = att.getNodeName().toLowerCase();

		if (attname.equals("text")) {
			attname = ReplaceTags(att.getNodeValue(), fieldMap);
			btnctrl.setText(attname.trim());
		} else if (attname.equals("command")) {
			ctrlbase.setCommandType(GetCommandType(att.getNodeValue()));

		} else if (attname.equals("nscreen")) {
			ctrlbase.setnScreen((att.getNodeValue()));

		} else if (attname.equals("frm")) {
			// "frm" replaces the frmno passed in.
			ctrlbase.setFormid((att.getNodeValue()));

		} else if (attname.equals("extracmd")) {
			ctrlbase.setExtraCommand((att.getNodeValue()));

		} else if (attname.equals("childforms")) {
			ctrlbase.setChildForms((att.getNodeValue()));

		} else if (attname.equals("confirm")) {
			ctrlbase.setConfirm((att.getNodeValue()));

		} else if (attname.equals("expire")) {
			ctrlbase.setExpire((att.getNodeValue()));

		} else if (attname.equals("onbefore")) {
			ctrlbase.setOnBefore((att.getNodeValue()));

		} else if (attname.equals("onafter")) {
			ctrlbase.setOnAfter((att.getNodeValue()));

		} else if (attname.equals("commandargs")) {
			ctrlbase.setMcommandArgs((att.getNodeValue()));

		} else if (attname.equals("id")) {
			SetId(btnctrl,(att.getNodeValue()));

		}else if (attname.equals("dform")) {
			ctrlbase.setDialogFormId((att.getNodeValue()));

		}else if (attname.equals("ddefaults")) {
			ctrlbase.setDialogFormDefaults((att.getNodeValue()));

		}else if (attname.equals("geodistance")) {
			// "1" hides the button when the geo lookup fails. "2" only marks it geofenced. Any
			// other value does nothing.
			if(att.getNodeValue().equals("1")) {
				if(!CheckGeoVisibleFromLookup(m_screenbase.fieldId, m_screenbase.fieldValue, att.getNodeValue())){
					( btnctrl).setVisibility(View.GONE);
				}
			} else if(att.getNodeValue().equals("2")) {
				(ctrlbase).setmGeoFenced(true);
						
			}
		}
		else if (attname.equals("emsg")) {
            (ctrlbase).setmErrorMessage((att.getNodeValue()));

        }
		else if (attname.equals("margin"))
			{
				try
				{
					// One value sets all four margins in pixels, so "8" gives 8 px on every side.
					// A non-numeric value keeps the default 5/2 margins.
					int mrg = Integer.parseInt(att.getNodeValue());
					btnParams.setMargins(mrg,mrg,mrg,mrg);
					( btnctrl).setLayoutParams(btnParams);
				}
			 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
			}
		
		else if(attname.equals("backgroundcolor"))
		{
			try
			{
				((btnctrl)).setBackgroundColor(Color.parseColor(att.getNodeValue()));
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}
		
		else if(attname.equals("textcolor"))
		{
			try
			{
				((btnctrl)).setTextColor(Color.parseColor(att.getNodeValue()));
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}				
		else if(attname.equals("cornerradius"))
		{
			try
			{
				((btnctrl)).setCornerRadius(Integer.parseInt(att.getNodeValue()));
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}
		else if(attname.equals("icon"))
		{
			try
			{

				 Bitmap iconbitmap=	ImageManager.GetImage(m_screenbase, att.getNodeValue());   
				 ((btnctrl)).setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(m_screenbase.getResources(), iconbitmap), null, null, null);
			}
		 catch(Exception ex){ex.printStackTrace();Logger.Log(ex);}
		}
		else if(attname.equals("textallcaps"))
		{
			try
			{
				((btnctrl)).setAllCaps((att.getNodeValue().equals("0")) ? false:true);
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}
		
	}
	ctrlbase.setFormExpire(temp_s_frmExpire);

	ctrlbase.setmNavigateFields(GetNodeFields(node, fieldMap));

	btnctrl.setTypeface(Typeface.DEFAULT_BOLD);
	btnctrl.setShadowLayer(.1F, 1, 1, android.graphics.Color.WHITE );
	
	// The IMobiCtrlBase travels with the button as its tag.
	btnctrl.setTag(ctrlbase);
	return btnctrl;
}
	
}
