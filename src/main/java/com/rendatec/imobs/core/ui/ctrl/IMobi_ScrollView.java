/*
 * A ScrollView that implements IMobi_CtrlBase, so screen code can treat it like the other
 * containers. Children go in through AddChild, and Hide and Show switch its visibility between
 * GONE and VISIBLE. Load, click and resume scripts are stored as strings. Only the resume script
 * is run: OnResume casts the constructor's context to AppBase and passes the script to its web
 * command handler. The load script is only read back through getOnLoad.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_ScrollView extends ScrollView implements IMobi_CtrlBase{
	
	private Context context;
	private String mOnLoadScript; 
	private String mBeforeScript; 
	private String mAfterScript; 
	private String monResume;
	
	public IMobi_ScrollView(Context context) {
		super(context);
		this.context = context;
	}
	
	public IMobi_ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public IMobi_ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	public IMobi_ScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
	}
	
	@Override
	public void AddChild(View view){
		// ScrollView takes a single direct child, so a second AddChild call throws
		// IllegalStateException.
		addView(view);
	}
	
	@Override
	public void Hide() {
		super.setVisibility(GONE);
	}
	
	@Override
	public void OnResume() {
		// A null or empty script is skipped; otherwise the context must be an AppBase, or the cast
		// fails.
		if (monResume != null && monResume.length() > 0){
			((AppBase)context).getWebCommandhandler().Execute(this.monResume);
		}
	}
	
	@Override
	public void SetOnAfterClick(String aAfterScript) {
		mAfterScript = aAfterScript;
	}
	
	@Override
	public void SetOnBeforeClick(String aBeforeScript) {
		mBeforeScript = aBeforeScript;
	}
	
	@Override
	public void SetOnLoad(String aOnloadScript) {
		mOnLoadScript = aOnloadScript;
	}

	@Override
	public void SetText(String aText) {
		
	}

	@Override
	public void SetonResume(String onResume) {
		monResume = onResume;
	}
	
	@Override
	public void Show() {
		super.setVisibility(VISIBLE);
	}
	
	AttributeBuilder.ImLayout imLayout;
	@Override
	public AttributeBuilder.ImLayout getIMLayout() {
		return imLayout;
	}
	
	@Override
	public String getOnLoad() {
		return mOnLoadScript;
	}
	
	@Override
	public void setLayout(AttributeBuilder.ImLayout aImLayout) {
		imLayout = aImLayout;
	}
}
