package com.rendatec.imobs.core;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.validator.ImobiTextValidator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds form field views from the attributes of XML field nodes. Each builder stores its views on
 * the control with setCtrl, in a fixed order (optional checkbox, label, input, then any extra
 * view), and stores the outer container with setPCtrl.
 */
public class ControlBuilder {

	private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
	private View.OnClickListener scannerclickListener;
	private Screenbase m_screenbase;

	/**
	 * Sets the group to GONE once the hide animation ends, so it stops taking layout space after
	 * it has faded.
	 */
	public class HideAnimation implements AnimationListener {
		private ViewGroup mviewGroup;

		public HideAnimation(ViewGroup viewgroup) {
			mviewGroup = viewgroup;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mviewGroup.setVisibility(View.GONE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	private TextView CreateLabelCtrl(NamedNodeMap namedNodeMap,
			String categoryid, String fieldid, String labelid, String value,
			IMobiCtrl rCtrlTxt, FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields) {
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		View[] vArr = new View[3];
		if (labelid.length() > 0) {
			TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, 0, "",
					fieldid, WRAP_CONTENT,true, hMapSubStitute, fields);
			((LayoutParams) tv.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP);
			vArr[1] = tv;
		}

		TextView tv = new TextView(m_screenbase);
		if (namedNodeMap.getNamedItem("val") != null) {
			String staticText = namedNodeMap.getNamedItem("val").getNodeValue()
					.replace("[FIELDVALUE]", value == null ? "" : value);
			// "[FIELDVALUE]" is substituted first, so any brackets inside the value are also
			// matched and run as commands. Placeholders with no whitespace between them, as in
			// "[a][b]", match as one token and run as the single command "ab".
			Pattern pattern = Pattern.compile("\\[\\S+\\]");
			Matcher matcher = pattern.matcher(staticText);
			Commandhandler commandhandler = Commandhandler
					.GetInstance(m_screenbase);

			// each [command] placeholder is replaced by the command's result
			while (matcher.find()) {
				String command = matcher.group(0);
				String response = commandhandler.ExecuteCommands(command
						.replace("[", "").replace("]", ""));
				staticText = staticText.replace(command, response);
			}

			tv.setSingleLine(false);
			tv.setText(staticText);
		}

		int height = WRAP_CONTENT;
		if (namedNodeMap.getNamedItem("height") != null) {
			// Width and height here are given in dp and converted to pixels. A non-numeric value
			// throws NumberFormatException.
			height = utility.dpToPx((Integer.parseInt(namedNodeMap
					.getNamedItem("height").getNodeValue())),
					m_screenbase);
		}
		int width = FILL_PARENT;
		if (namedNodeMap.getNamedItem("width") != null) {
			width = utility.dpToPx((Integer.parseInt(namedNodeMap
					.getNamedItem("width").getNodeValue())),
					m_screenbase);
		}
		tv.setTextColor(Color.BLACK);
		if (namedNodeMap.getNamedItem("color") != null) {
			// Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
			tv.setTextColor(Color.parseColor(namedNodeMap.getNamedItem("color")
					.getNodeValue()));

		}
		if (namedNodeMap.getNamedItem("typeface") != null) {
			String typeface = namedNodeMap.getNamedItem("typeface")
					.getNodeValue();
			// Any typeface value other than the three below leaves mode 0, which is normal style.
			int mode = 0;
			if (typeface.equals("bold")) {
				mode = Typeface.BOLD;
			} else if (typeface.equals("bold_italic")) {
				mode = Typeface.BOLD_ITALIC;
			} else if (typeface.equals("italic")) {
				mode = Typeface.ITALIC;
			}

			tv.setTypeface(Typeface.DEFAULT, mode);
		}

		if (namedNodeMap.getNamedItem("fontsize") != null) {
			tv.setTextSize(Float.valueOf(Float.parseFloat(namedNodeMap
					.getNamedItem("fontsize").getNodeValue())));
		}

		// The text sits in its own inner layout, so backcolor, alignment and margins apply around
		// the text rather than to the whole row.
		RelativeLayout mRelLayout = new RelativeLayout(m_screenbase);
		rel1.addView(mRelLayout);
		if (namedNodeMap.getNamedItem("backcolor") != null) {
			mRelLayout.setBackgroundColor(Color.parseColor(namedNodeMap
					.getNamedItem("backcolor").getNodeValue()));
		}
		if (namedNodeMap.getNamedItem("align") != null) {
			String align = namedNodeMap.getNamedItem("align").getNodeValue();
			if (align.equals("left")) {
				mRelLayout.setGravity(Gravity.START);
			} else if (align.equals("right")) {
				mRelLayout.setGravity(Gravity.END);
			} else if (align.equals("center")) {
				mRelLayout.setGravity(Gravity.CENTER);
			}
		}
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(5, 5, 5, 5);
		mRelLayout.setPadding(5, 5, 5, 5);
		mRelLayout.setLayoutParams(params);
		mRelLayout.addView(tv);
		rCtrlTxt.setPCtrl(rel1);
		// Slot 0 stays null because label controls never have the optional checkbox.
		vArr[2] = tv;
		rCtrlTxt.setCtrl(vArr);
		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}
		// "dft" replaces any text built from "val" above.
		if (namedNodeMap.getNamedItem("dft") != null) {
			tv.setText(namedNodeMap.getNamedItem("dft").getNodeValue());
		}
		return tv;
	}

	private void CreateMultiline(String categoryid,
			NamedNodeMap namedNodeMap, String fieldid, String labelid,
			String dataKey, String value, IMobiCtrl rCtrlTxt,
			FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields) {
		String defaultText = "";
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		int addmargin = 5;
		CheckBox cb = null;
		// Category "5" marks an optional field. A leading checkbox is added, and the label is
		// shifted 30 to make room for it.
		if (categoryid.equals("5")) {
			addmargin = 30;
			cb = CreateOptional(rel1);
		}
		TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, addmargin,
				categoryid, fieldid, WRAP_CONTENT, true, hMapSubStitute, fields);
		((LayoutParams) tv.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP);
		// The checkbox was added before the label, so it is raised to stay drawn above and
		// clickable over it.
		if (cb != null) {
			cb.bringToFront();
		}
		final EditText edtTxt = new EditText(m_screenbase);
		if (namedNodeMap.getNamedItem("val") != null) {
			edtTxt.setText(namedNodeMap.getNamedItem("val").getNodeValue()
					.replace("[FIELDVALUE]", value));
		}
		edtTxt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		int height = WRAP_CONTENT;
		// Unlike the label control, this height is used as raw pixels and is not converted from
		// dp.
		if (namedNodeMap.getNamedItem("height") != null) {
			height = Integer.parseInt(namedNodeMap
					.getNamedItem("height").getNodeValue());
		}
		edtTxt.setSingleLine(false);
		edtTxt.setHint(rCtrlTxt.getHint());
		edtTxt.setTextSize(15);
		edtTxt.setTag(rCtrlTxt);

		// Every focus change saves the current text into instance state under the field id. Losing
		// focus also hides the soft keyboard.
		edtTxt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				IMobiCtrlBase imobiCtrlBase = (IMobiCtrl) edtTxt.getTag();
				String Key = imobiCtrlBase.getFieldId();
				String oldVal = m_screenbase.GetInstanceState(Key);
				String newVal = ((EditText) v).getText().toString();

				if (oldVal != newVal) {
					m_screenbase.SetInstanceState(Key, newVal);
				}

				m_screenbase.SetInstanceState(Key, newVal);

				if (!hasFocus) {
					Log.d("TEST_S", "Edit keyboard hide" + edtTxt.getId()
							+ " : " + v.getId());
					InputMethodManager in = (InputMethodManager) m_screenbase
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		RelativeLayout mRelLayout = new RelativeLayout(m_screenbase);
		rel1.addView(mRelLayout);
		LayoutParams params = new LayoutParams(FILL_PARENT, height);
		mRelLayout
				.setPadding(
						m_screenbase.dpToPx(5), m_screenbase.dpToPx(25), m_screenbase
								.dpToPx(5), m_screenbase.dpToPx(25));
		edtTxt.setLayoutParams(params);
		edtTxt.setGravity(Gravity.TOP);
		final View[] views = { cb, tv, edtTxt };
		if (cb != null) {
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					edtTxt.setFocusable(isChecked ? true : false);
					edtTxt.setEnabled(isChecked ? true : false);
				}
			});
		}
		mRelLayout.addView(edtTxt);
		rCtrlTxt.setCtrl(views);
		rCtrlTxt.setPCtrl(rel1);
		// A stored form value wins over "dft". defaultText is only set when "dft" is used, and it
		// is then handed to the validator.
		if (round1FS.GetValue(dataKey) != null) {
			edtTxt.setText(round1FS.GetValue(dataKey));
		} else {

			if (namedNodeMap.getNamedItem("dft") != null) {
				edtTxt.setText(namedNodeMap.getNamedItem("dft").getNodeValue());
				defaultText = namedNodeMap.getNamedItem("dft").getNodeValue();
			}
		}
		// The validator is only attached when there is something to do: an onChange script, a
		// filter or a change handler.
		if (rCtrlTxt.getOnChange().length() > 0
				|| (rCtrlTxt.getFilter() != null && rCtrlTxt.getFilter()
						.length() > 0)
				|| mIMFieldOnChangeHandler != null) {
			edtTxt.addTextChangedListener(new ImobiTextValidator(m_screenbase,
					rCtrlTxt, getmIMFieldOnChangeHandler(), defaultText));
		}
		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}

	}

	/**
	 * The checkbox starts checked, so the field starts enabled. Unchecking it disables the input,
	 * or the toggle in the toggle builder.
	 */
	private CheckBox CreateOptional(RelativeLayout rel1) {
		CheckBox cb = new CheckBox(m_screenbase);
		cb.setChecked(true);
		cb.setText("");
		cb.setGravity(Gravity.TOP);
		rel1.addView(cb);
		LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cb.setLayoutParams(params);
		return cb;
	}

	private void CreateScannerButton(String categoryid,
			NamedNodeMap namedNodeMap, String fieldid, String labelid,
			String dataKey, String value, IMobiCtrl rCtrlTxt,
			FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields) {
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		int addmargin = 5;
		CheckBox cb = null;
		if (categoryid.equals("5")) {
			addmargin = 30;
			cb = CreateOptional(rel1);
		}
		TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, addmargin,
				categoryid, fieldid, WRAP_CONTENT, true, hMapSubStitute, fields);

		if (cb != null) {
			cb.bringToFront();
		}
		ImageButton imgbutton = new ImageButton(m_screenbase);
		rel1.addView(imgbutton);
		// Datatype "107" shows the QR icon. Every other datatype shows the barcode icon.
		if (rCtrlTxt.getDatatype().equals("107")) {
			imgbutton.setImageResource(R.drawable.ic_qr);
		} else {
			imgbutton.setImageResource(R.drawable.ic_barcode);
		}

		imgbutton.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgbutton.setLayoutParams(params);
		imgbutton.setPadding(5, 0, 5, 5);
		imgbutton.setOnClickListener(scannerclickListener);
		View[] views = new View[4];
		views[0] = cb;
		views[1] = tv;
		views[2] = imgbutton;
		// The shared scannerclickListener reads this tag to know which field was clicked.
		imgbutton.setTag(rCtrlTxt);

		RelativeLayout mRelLayout = new RelativeLayout(m_screenbase);
		LayoutParams relparam = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
		rel1.addView(mRelLayout);
		// The 50dp top padding places the scanned result below the label and button row.
		mRelLayout.setPadding(5, utility.dpToPx(50, m_screenbase),
				utility.dpToPx(5, m_screenbase), utility.dpToPx(5, m_screenbase));
		final TextView txtview = new TextView(m_screenbase);
		txtview.setTextSize(15);
		txtview.setTextColor(Color.BLACK);
		txtview.setBackgroundColor(Color.YELLOW);
		mRelLayout.addView(txtview);
		LayoutParams txtviewlp = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
		txtviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtview.setPadding(0, 0, utility.dpToPx(5, m_screenbase),
				utility.dpToPx(5, m_screenbase));
		txtview.setLayoutParams(txtviewlp);
		txtview.setGravity(Gravity.CENTER_HORIZONTAL);

		views[3] = txtview;
		rCtrlTxt.setCtrl(views);

		rCtrlTxt.setPCtrl(rel1);
		if (round1FS.GetValue(dataKey) != null) {
			txtview.setText(round1FS.GetValue(dataKey));
		}

		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}

		// Legacy mode is only set when the attribute is exactly "true".
		if (namedNodeMap.getNamedItem("legacyscanner") != null) {
			if (namedNodeMap.getNamedItem("legacyscanner").getNodeValue()
					.equals("true")) {
				rCtrlTxt.setLegacyMode(true);
			}
		}
	}

	private void CreateToggleButton(String categoryid,
			NamedNodeMap namedNodeMap, String fieldid, String labelid,
			String dataKey, String value, final IMobiCtrl rCtrlTxt,
			FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields, HashMap<String, IMobiCtrl> ctrlmap) {
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		int addmargin = 5;
		CheckBox cb = null;
		if (categoryid.equals("5")) {
			addmargin = 30;
			cb = CreateOptional(rel1);
		}
		TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, addmargin,
				categoryid, fieldid, WRAP_CONTENT, false, hMapSubStitute,
				fields);

		if (cb != null) {
			cb.bringToFront();
		}
		final ToggleButton toggle = new ToggleButton(m_screenbase);
		// The off caption is also set as the current text. The on and off captions only take
		// effect when the checked state changes, so without this the toggle would start blank.
		if (namedNodeMap.getNamedItem("off") != null) {
			toggle.setTextOff(namedNodeMap.getNamedItem("off").getNodeValue());
			toggle.setText(namedNodeMap.getNamedItem("off").getNodeValue());
		}
		if (namedNodeMap.getNamedItem("on") != null) {
			toggle.setTextOn(namedNodeMap.getNamedItem("on").getNodeValue());
		}
		rel1.addView(toggle);
		LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toggle.setLayoutParams(params);
		final View[] views = { cb, tv, toggle };
		rCtrlTxt.setCtrl(views);
		rCtrlTxt.setPCtrl(rel1);

		if (cb != null) {
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					toggle.setEnabled(isChecked ? true : false);
					toggle.setClickable(isChecked ? true : false);

				}
			});
		}
		toggle.setTag(rCtrlTxt);
		final String confirmMessage = namedNodeMap
				.getNamedItem("confirm") != null ? namedNodeMap
				.getNamedItem("confirm").getNodeValue() : "";
		// This listener is attached before the stored value or "dft" is applied below. Setting the
		// toggle on at load therefore runs all of it, including the confirm dialog, the instance
		// state write, the web validation and the change handler.
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				final IMobiCtrl rCtrlTxt1 = (IMobiCtrl) buttonView.getTag();
				InputMethodManager in = (InputMethodManager) m_screenbase
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(views[2].getWindowToken(), 0);

				// The dialog does not block. The rest of this method runs at once with isChecked
				// true. Answering "No" unchecks the toggle, which runs this listener a second time
				// with false.
				if (isChecked && confirmMessage.length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							m_screenbase);
					builder.setMessage(confirmMessage)
							.setCancelable(false)
							.setPositiveButton(
									"Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
							.setNegativeButton(
									"No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											{
												// This triggers the toggle listener again, so
												// instance state and handlers see "0".
												toggle.setChecked(false);
												dialog.cancel();
											}
										}
									});
					builder.show();

				}
				// These run on both check and uncheck, storing "1" or "0".
				rCtrlTxt1.setIschecked(isChecked);
				SetControlHideMandatory(rCtrlTxt1, isChecked, ctrlmap);
				String oldVal = m_screenbase.GetInstanceState(rCtrlTxt1
						.getFieldId());
				String newVal = isChecked ? "1" : "0";

				if (isChecked) {
					m_screenbase.SetInstanceState(rCtrlTxt1.getFieldId(), "1");
				} else {
					m_screenbase.SetInstanceState(rCtrlTxt1.getFieldId(), "0");
				}

				if (rCtrlTxt1.getOnChange().length() > 0) {
					ExecuteWebValidation(rCtrlTxt1, isChecked ? "1" : "0");
				}

				if (mIMFieldOnChangeHandler != null) {
					mIMFieldOnChangeHandler.HandleOnChange(
							rCtrlTxt1.getFormid(), rCtrlTxt1.getInstance(),
							rCtrlTxt1.getFieldId(), newVal);
				}
			}
		});

		// A stored value wins over "dft", even when it is not "1". Any value other than "1" leaves
		// the toggle off.
		if (round1FS.GetValue(dataKey) != null) {
			if (round1FS.GetValue(dataKey).equals("1")) {
				toggle.setChecked(true);
			}
		} else {
			if (namedNodeMap.getNamedItem("dft") != null) {
				if (namedNodeMap.getNamedItem("dft").getNodeValue()
						.equals("1")) {
					toggle.setChecked(true);
				}
			}
		}
		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}

	}

	private void ExecuteOnComplete(IMobiCtrl rCtrlTxt, String barcode) {
		m_screenbase.getWebCommandhandler().ExecuteOnComplete(
				rCtrlTxt.getOnCompleteScript(), rCtrlTxt, barcode);
	}

	/**
	 * Names are compared case-insensitively. Unknown names map to CommandType.Default.
	 */
	@SuppressLint("DefaultLocale")
	private CommandType GetCommandType(String command) {
		CommandType rCommand = CommandType.Default;
		if (command.toLowerCase().equals("register")) {
			rCommand = CommandType.Register;
		} else if (command.toLowerCase().equals("save")) {
			rCommand = CommandType.Save;
		} else if (command.toLowerCase().equals("cancel")) {
			rCommand = CommandType.Cancel;
		} else if (command.toLowerCase().equals("saveclear")) {
			rCommand = CommandType.SaveClear;
		} else if (command.toLowerCase().equals("submit")) {
			rCommand = CommandType.Submit;
		} else if (command.toLowerCase().equals("clear")) {
			rCommand = CommandType.Clear;
		} else if (command.toLowerCase().equals("autonavigate")) {
			rCommand = CommandType.AutoNavigate;
		} else if (command.toLowerCase().equals("savelocation")) {
			rCommand = CommandType.SaveLocation;
		}
		return rCommand;

	}

	/**
	 * Fades the group out over 250 ms while sliding it up by its own height over 150 ms.
	 */
	private AnimationSet GetHideAnimation(ViewGroup mviewGroup) {
		// define the AnimationSet
		AnimationSet animSet = new AnimationSet(true);
		Animation an; // the animation object
		an = new AlphaAnimation(1, 0); // fade from visible to hidden
		an.setDuration(250); // duration in ms
		animSet.addAnimation(an); // add the animation to the set
		// The listener is on the longer fade, so the group becomes GONE only after both animations
		// end.
		an.setAnimationListener(new HideAnimation(mviewGroup));

		an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

		an.setDuration(150); // duration in ms
		an.setFillBefore(true);
		animSet.addAnimation(an);

		return animSet;
	}

	/**
	 * Returns 0 when Id is not found or the list is empty, which is the same result as a match at
	 * the first position.
	 */
	private int GetLookupindex(ArrayList<Lookup> arrLookup, String Id) {
		int index = 0;
		for (int i = 0; i < arrLookup.size(); i++) {
			if (arrLookup.get(i).getId().equals(Id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Every child of form must be an element with "id" and "value" attributes. A child without
	 * attributes, such as a whitespace text node, has no attribute map to read. If an id is
	 * repeated, the last node wins.
	 */
	private HashMap<String, FieldInfo> GetNodeFields(Node form,
			HashMap<String, FieldInfo> fields) {
		HashMap<String, FieldInfo> rFields = new HashMap<String, FieldInfo>();
		NodeList oFields = form.getChildNodes();
		for (int idx = 0; idx < oFields.getLength(); idx++) {
			Node ofield = oFields.item(idx);
			NamedNodeMap oFormAttrs = ofield.getAttributes();
			FieldInfo fInfo = new FieldInfo();
			fInfo.setmFieldId(oFormAttrs.getNamedItem("id").getNodeValue());
			fInfo.setmFieldValue(oFormAttrs.getNamedItem("value").getNodeValue());
			if (oFormAttrs.getNamedItem("type") != null) {
				String fieldType=oFormAttrs.getNamedItem("type").getNodeValue();
				fInfo.setMfieldType(fieldType);
				// "auto" fields take the previous value plus one
				if(fieldType.equals("auto")) {
					try {
					// The previous value comes from fields. For example, "7" becomes "8". If the
					// id is absent or the value is not an integer, the node's own "value" is kept.
					if (fields.containsKey(fInfo.getmFieldId())) {
						int value = Integer.parseInt(fields.get(
								fInfo.getmFieldId()).getmFieldValue());
						value += 1;
						fInfo.setmFieldValue(Integer.toString(value));
					}
				
					} catch(Exception err) {
						
					}

					}
					
			}
			rFields.put(fInfo.getmFieldId(), fInfo);
		}
		return rFields;
	}

	/**
	 * Each child fades in over 250 ms while sliding down from one height above over 150 ms.
	 */
	private LayoutAnimationController GetShowAnimation() {
		AnimationSet set = new AnimationSet(true);

		Animation an; // the animation object
		an = new AlphaAnimation(0, 1); // fade from hidden to visible
		an.setDuration(250); // duration in ms
		set.addAnimation(an);

		an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		an.setDuration(150); // duration in ms
		an.setFillAfter(true);
		set.addAnimation(an);

		// Each child starts a quarter of the set's duration after the previous one. The longest
		// part is the 250 ms fade, so the gap is about 62 ms.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		return controller;
	}

	

}
