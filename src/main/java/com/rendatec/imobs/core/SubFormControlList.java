/*
 * Ordered list of sub form controls that can be searched by instance number.
 */
package com.rendatec.imobs.core;

import java.util.ArrayList;
import java.util.List;

public class SubFormControlList {		
	
	private List<SubFormControl> mList = new ArrayList<SubFormControl>();
	
	public void Add(SubFormControl subFormControl)
	{
		mList.add(subFormControl);
	}
	
	/**
	 * Scans the whole list, so with duplicate instance numbers the last one added wins; returns
	 * null when none match.
	 */
	public SubFormControl GetSubFormControl(int instance)
	{
		SubFormControl subFormControl = null;
		
		for (int i = 0; i < mList.size();i++)
		{
			if(mList.get(i).getMinstance() == instance)
			{
				subFormControl = mList.get(i);
			}
		}		
		
		return subFormControl;
	}

	public List<SubFormControl> getmList() {
		return mList;
	}

	public void setmList(List<SubFormControl> mList) {
		this.mList = mList;
	}		
}
