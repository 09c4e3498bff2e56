/*
 * A RelativeLayout that animates changes to its children and implements IMobi_CtrlBase, so screen
 * code can add children, show or hide it, and store script strings on it. Setters keep the load,
 * click and resume scripts, but only the resume script is executed: OnResume casts the
 * constructor's context to AppBase and passes the script to its web command handler.
 * parseDimension turns size strings with a unit suffix into pixels using the application's display
 * metrics.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;

public class IMobi_RelativeLayout extends RelativeLayout implements IMobi_CtrlBase{
	
	private String mOnLoadScript; 
	private String mBeforeScript; 
	private String mAfterScript; 
	private String monResume;
	private Context mContext;
	private Context context;
	
	public IMobi_RelativeLayout(Context context) {
		super(context);
		mContext = context;
		// Every constructor installs a fresh LayoutTransition, so the framework animates children
		// as they are added, removed or change visibility.
		setLayoutTransition(new LayoutTransition());
		this.context = context;
	}
	
	public IMobi_RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setLayoutTransition(new LayoutTransition());
		this.context = context;
	}
	
	public IMobi_RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		setLayoutTransition(new LayoutTransition());
		this.context = context;
	}
	
	public IMobi_RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		setLayoutTransition(new LayoutTransition());
		this.context = context;
	}
	
	private int dipToPx(int dipValue) {
	    // applyDimension with COMPLEX_UNIT_DIP multiplies by the display density before
	    // Math.round, so this gives the same result as dpToPx; 10 at density 1.5 gives 15 px.
	    return dipValue = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, mContext.getApplicationContext().getResources().getDisplayMetrics()));
	}
	
	/**
	 * For example, 10 dp at density 2.75 gives 27.5, rounded to 28 px.
	 */
	private int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
	    int px = Math.round((float) dp * displayMetrics.density);
	    return px;
	}
	
	@Override
	public void AddChild(View view){
		addView(view);
	}
	
	@Override
	public void Hide() {
		// GONE also removes the layout from measuring, so siblings close the gap; Show puts it
		// back with VISIBLE.
		super.setVisibility(GONE);
	}
	
	@Override
	public void OnResume() {
		// A null or empty script is skipped; otherwise the stored context must be an AppBase, or
		// the cast throws ClassCastException.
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
	
	/**
	 * Suffixes are checked in the order dp, px, dip, sp, with a bare integer as the last case;
	 * "12dp" becomes 12 and then 12 times density. Any failure, including a null value or "12 dp"
	 * with a space, is caught and the method returns 0.
	 */
	protected int parseDimension(String value){
		int iVal = 0;
		try
		{
		if(value.contains("dp"))
		{
			value = value.replace("dp", "");
			iVal = Integer.parseInt(value);
			iVal = dpToPx(iVal);
		}
		else if(value.contains("px"))
		{
			value = value.replace("px", "");
			iVal = Integer.parseInt(value);
		}
		else if(value.contains("dip"))
		{
			value = value.replace("dip", "");
			iVal = Integer.parseInt(value);
			iVal = dipToPx(iVal);
		}
		else if(value.contains("sp"))
		{
			value = value.replace("sp", "");
			iVal = Integer.parseInt(value);
			// The cast truncates instead of rounding, so 15sp at a scaled density of 2.75 gives
			// 41.25 and returns 41.
			iVal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,iVal , mContext.getResources().getDisplayMetrics());
		}
		else
			iVal = Integer.parseInt(value);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return iVal;
	}
	
	/**
	 * Stays null until setLayout is called; getIMLayout simply returns it.
	 */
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
