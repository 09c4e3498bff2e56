package com.rendatec.imobs.core.ui.util;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.DialogArgs;

public class DialogForm extends Dialog {
	DialogArgs dialogArgs;
	AppBase appBase;

	/*******************************************************
	 *** THIS IS USED TO CREATE A DIALOG WITH ARGUMENTS *** NOTE THAT THE DIALOG
	 * FORM IS THE DIALOG NOTE THE DEFAULT ARGS ARE JUST
	 * FIELD:DATA|FIELD:DATA ETC STORED AS A STRING
	 ********************************************************/
	public DialogForm(AppBase applicationBase, DialogArgs dialogArgsi) {
		super(applicationBase, R.style.imobiDailog);
		dialogArgs = dialogArgsi;
		appBase = applicationBase;

		// Records this form's id on the application base as soon as the dialog is built, before it
		// is shown.
		applicationBase.mDialogFormid = dialogArgsi.formid;
	}

	public static DialogArgs CreateDialogArgs() {
		return new DialogArgs();
	}

	/**************************************************************
	 ******* THIS WILL GET THE WHOLE CONTENT OF THE FORM **********
	 ***** THIS WILL ADD A TEXTVIEW AT THE TOP WITH THE TITLE ****
	 ***** THIS WILL BUILD A LINEAR LAYOUT WITH THE SUBFORM CONTAINER IN IT
	 *******************************************************************/
	private View GetContent() {
		LinearLayout myLinearLayout = new LinearLayout(getContext());
		myLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		myLinearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(getContext());
		tv.setText(dialogArgs.dialogFormControl.getTitle());
		myLinearLayout.addView(tv);

		// A view can have only one parent, so the shared subform container is detached from any
		// earlier container before it is added here.
		View imobiview = dialogArgs.dialogFormControl.getmSubFormContainer();

		if (imobiview.getParent() != null) {
			((ViewManager) imobiview.getParent()).removeView(imobiview);
		}

		myLinearLayout.addView(imobiview);

		return myLinearLayout;
	}

	/**
	 * Defaults has the form "field:value|field:value", and each pair becomes a SetField call for
	 * this form with instance 0. For example, "a:1|b:2" gives two calls. A pair without a colon
	 * throws, which is logged and skips the remaining pairs.
	 */
	private void SetDefaults() {
		try {
			if (dialogArgs.Defaults.length() > 0) {
				String[] fields = dialogArgs.Defaults
						.split("\\|");
				for (int i = 0; i < fields.length; i++) {
					String[] values = fields[i].split(":", 2);
					appBase.getWebCommandhandler().SetField(dialogArgs.formid,
							0, values[0], values[1]);
				}
			}
		} catch (Exception ex) {
			Log.e("imobi", ex.getMessage());
		}
	}

	/**
	 * The back key is ignored, so this dialog only closes when code dismisses it.
	 */
	@Override
	public void onBackPressed() {
		// Disable the back key
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(dialogArgs.dialogFormControl.getTitle());

		// Attach the subform container directly as the dialog content
		View layout = dialogArgs.dialogFormControl.getmSubFormContainer();

		// The container may still belong to a previous dialog or layout. setContentView rejects a
		// view that already has a parent, so it is removed from that parent first.
		if (layout.getParent() != null) {
			((ViewManager) layout.getParent()).removeView(layout);
		}

		setContentView(layout);

		// Now set the defaults
		SetDefaults();
	}
}
