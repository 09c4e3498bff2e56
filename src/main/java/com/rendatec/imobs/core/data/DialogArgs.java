/*
 * Carries the state handed to a dialog as public fields: request, field value, command type,
 * controls, form id and defaults; isShowing starts false.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.DialogFormControl;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.IMobiCtrlBase;

public class DialogArgs {
	public SaveData request;
	public boolean isShowing = false;
	public String fieldValue;
	public CommandType commentType;
	public DialogFormControl dialogFormControl;
	public IMobiCtrlBase ctrlbase;
	public String formid;
	public String Defaults;
}
