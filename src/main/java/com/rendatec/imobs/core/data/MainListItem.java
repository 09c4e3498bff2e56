/*
 * Holds one group row for ListViewAdapter, which reads the name for display and filtering, the
 * location flag for bold headers, and innerListItems as the group's children. The string fields
 * start as "", the child list starts empty, distance is 0, and nScreen and the attribute map stay
 * null until set.
 */
package com.rendatec.imobs.core.data;

import java.util.ArrayList;
import java.util.HashMap;

public class MainListItem
{
	String id ;

	private double		distance;

	String name ;

	String latitude ;

	String longitude ;

	String subfieldId ;

	String fieldId ;

	String settings ;

	String parentId ;

	String others ;

	String result ;

	boolean locationEnabled ;

	/**
	 * Children are counted and indexed from this list, so setting it to null breaks child counting
	 * in ListViewAdapter.
	 */
	ArrayList<ChildListItem> innerListItems;

	private String nScreen;
	private HashMap<String, String> mAttributes;

	public MainListItem()
	{
		this.id = "";
		this.name = "";
		this.latitude = "";
		this.longitude = "";
		this.subfieldId = "";
		this.fieldId = "";
		this.settings = "";
		this.parentId = "";
		this.others = "";
		this.result = "";

		this.locationEnabled=false;
		this.innerListItems = new ArrayList<ChildListItem>();
	}

	public double getDistance()
	{
		return distance;
	}


	public String getFieldid()
	{
		return fieldId;
	}

	public String getId()
	{
		return id;
	}


	/**
	 * Returns the live list, so adding to it changes the adapter's children.
	 */
	public ArrayList<ChildListItem> getInnerListItems()
	{
		return innerListItems;
	}


	public String getLatitude()
	{
		return latitude;
	}



	public String getLongitude()
	{
		return longitude;
	}

	public String getName()
	{
		return name;
	}

	public String getOthers()
	{
		return others;
	}

	public String getParent_id()
	{
		return parentId;
	}


	public String getResult()
	{
		return result;
	}


	public String getSettings()
	{
		return settings;
	}

	public String getSubfieldid()
	{
		return subfieldId;
	}
	public HashMap<String, String> getmAttributes()
	{
		return mAttributes;
	}
	public String getnScreen()
	{
		return nScreen;
	}
	public boolean isLocationEnabled()
	{
		return locationEnabled;
	}
	public void setDistance(final double distance)
	{
		this.distance = distance;
	}
	public void setFieldid(final String fieldid)
	{
		fieldId = fieldid;
	}
	public void setId(final String id)
	{
		this.id = id;
	}

	public void setInnerListItems(final ArrayList<ChildListItem> innerListItems)
	{
		this.innerListItems = innerListItems;
	}

	public void setLatitude(final String latitude)
	{
		this.latitude = latitude;
	}

	public void setLocationEnabled(final boolean locationEnabled)
	{
		this.locationEnabled = locationEnabled;
	}

	public void setLongitude(final String longitude)
	{
		this.longitude = longitude;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setOthers(final String others)
	{
		this.others = others;
	}



	public void setParent_id(final String parentid)
	{
		parentId = parentid;
	}

	public void setResult(final String result)
	{
		this.result = result;

	}


	public void setSettings(final String settings)
	{
		this.settings = settings;
	}

	public void setSubfieldid(final String subfieldid)
	{
		subfieldId = subfieldid;
	}

	public void setmAttributes(final HashMap<String, String> mattributes)
	{
		this.mAttributes = mattributes;
	}
	public void setnScreen(final String nScreen)
	{
		this.nScreen = nScreen;
	}
}
