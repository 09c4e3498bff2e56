/*
 * Serializable bag of public fields for a lookup's settings, results, child data, refresh timing
 * and search values. Only the refresh interval (1) and the empty lookup list are set up front; the
 * other fields stay null or 0 until assigned.
 */
package com.rendatec.imobs.core.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class LookupSettings implements Serializable
{
	//Generated for serialization
	private static final long serialVersionUID = -8221907869398269923L;
	public int mIndex;
	public int mItemCount;
	public ArrayList<Lookup> mlookup;
	public String mResult;
	public String mSettings;
	public String mChildSettings;
	public String mChildResult;
	public int mrefreshinterval;
	public String mtitle;
	public String mlookuptype;
	public Date mExpirationTime;
	public Date mnextrefreshTime;
	public String mnscreen;
	public String mfieldid;
	public String mProperties;
	public String mSearchValue;
	public String mSearchkey;
	public String mScript;
	
	public LookupSettings()
	{
		this.mrefreshinterval = 1;
		this.mlookup=new ArrayList<Lookup>();
	}
}
