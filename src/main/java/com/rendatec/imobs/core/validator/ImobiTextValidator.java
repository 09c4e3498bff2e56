package com.rendatec.imobs.core.validator;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Matcher;

import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;

/**
 * Removes filter matches from typed text and runs the control's onChange command with the new
 * value.
 */
public class ImobiTextValidator implements TextWatcher {

	private String lastText = "";
	private Screenbase mScreenbase;
	private IMobiCtrl mCtrlinfo;
	private String mdefaultValue;
	private IMFieldOnChangeHandler mIMFieldOnChangeHandler;
	boolean textWatchEnabled = true;
	
	public ImobiTextValidator(Screenbase screenbase, IMobiCtrl ctrl,
			IMFieldOnChangeHandler IMFieldOnChangeHandler, String defaultValue) {
		mScreenbase = screenbase;
		mCtrlinfo = ctrl;
		mIMFieldOnChangeHandler = IMFieldOnChangeHandler;
		mdefaultValue = defaultValue;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// have to check this to avoid endless loop, in the case where the
		// handling is done in afterTextChanged
		if (!lastText.equals(s.toString()) && textWatchEnabled) {
			/***********************************************
			*** THIS WILL CHECK THE SET FILTER *
			* AND WILL APPLY THE FILTERS - BY REMOVING ANYTHING THAT IS IN THERE *
			*FROM THE FILTER
			*************************************************/
			if (mCtrlinfo.getFilter() != null && mCtrlinfo.getFilter().length() > 0) {

				// The filter is a regular expression and every match is removed. For example,
				// "[^0-9]" turns "a1b2" into "12".
				String newstring = s.toString().replaceAll(
						mCtrlinfo.getFilter(), "");

				
				if(!newstring.equals(s.toString())){
					// clear and append call this watcher again. The disabled flag skips this block
					// in those nested calls, but they still reach the change handler below.
					textWatchEnabled = false;
					lastText = "";
					s.clear();
					lastText = newstring.toString();
					s.append(newstring);
					textWatchEnabled = true;
				}
			}

			// Unlike the filter, getOnChange is assumed to be non-null.
			if (mCtrlinfo.getOnChange().length() > 0) {

				WebCommandHandler handler = mScreenbase.getWebCommandhandler();
				
				String value = s.toString();
				// Order matters. Backslashes are escaped before quotes, so the backslashes added
				// for a quote are not doubled again. The result is then used as a replaceAll
				// replacement, which removes one level of backslashes and needs each $ escaped.
				String newvaue = value.replaceAll("\\\\", "\\\\\\\\\\\\\\\\");
				newvaue = newvaue.replaceAll("\"", "\\\\\\\\\"");
				newvaue = newvaue.replaceAll("\\n", "\\\\\\\\n");
				newvaue = newvaue.replaceAll("\\$", "\\\\\\$");
				

				
				String onChangeScript = mCtrlinfo.getOnChange().replaceAll("\\{this\\}",
						newvaue);
				handler.Execute(onChangeScript.replaceAll("\\{fieldid\\}",
						Matcher.quoteReplacement(mScreenbase.getMfieldid())).replaceAll("\\{fieldvalue\\}",
						Matcher.quoteReplacement(mScreenbase.getMfieldvalue())), mCtrlinfo);
				
				
			}
		}

		// This runs on every change, including the nested ones, so the handler always receives the
		// current text.
		lastText = s.toString();
		if (mIMFieldOnChangeHandler != null) {
			mIMFieldOnChangeHandler.HandleOnChange(mCtrlinfo.getFormid(),
					mCtrlinfo.getInstance(), mCtrlinfo.getFieldId(), s
							.toString());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}

}
