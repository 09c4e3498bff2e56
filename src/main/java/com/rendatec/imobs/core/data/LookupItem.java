/*
 * Holds the name, field, parent, setting, other values and coordinates of one lookup entry as
 * strings. Every field starts as "", so a getter returns null only after a setter was given null.
 * The fields are package-private, so classes in the same package can also read them directly.
 */
package com.rendatec.imobs.core.data;

public class LookupItem
{
	String fieldId;

	String name;

	String setting;

	String parentId;

	String others;

	String lat;

	String lon;

	public LookupItem()
	{
		this.fieldId="";
		this.name = "";
		this.setting = "";
		this.parentId = "";
		this.others = "";
		this.lat="";
		this.lon="";
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public String getLat() {
		return this.lat;
	}

	public String getLon() {
		return this.lon;
	}

	public String getName()
	{
		return name;
	}

	public String getOthers()
	{
		return others;
	}

	public String getParentid()
	{
		return parentId;
	}

	public String getSetting()
	{
		return setting;
	}

	public void setFieldId(final String fieldId)
	{
		this.fieldId = fieldId;
	}

	public void setLat(final String lat)
	{
		this.lat = lat;
	}

	public void setLon(final String lon)
	{
		this.lon = lon;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setOthers(final String others)
	{
		this.others = others;
	}

	public void setParentid(final String parent)
	{
		parentId = parent;
	}

	public void setSetting(final String set)
	{
		setting = set;
	}

}
