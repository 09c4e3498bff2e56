/*
 * Serializable record for one lookup entry: id, name, parent, type, coordinates, flags, optional
 * sub-lookups and a map of XML attributes. Setting the result XML through setmResult parses its
 * root element into the attribute map and the UID. GetLookupAttr reads one attribute from a
 * separate node XML string on demand. GetXml writes the entry back out as a list element.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.Log.Logger;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class Lookup implements Serializable
{	
	private static final long serialVersionUID = -1705560851191120276L;

	private String nScreen;

	private Lookup[]    mSubLookup;

	private int			mType;

	private String		mName;

	private String		mfieldid;

	private String		mid;

	private String		mUID;

	private String		mParentId;

	private String		mdescription;

	private String		mResult;

	private HashMap<String, String> mattributes;

	private String		mNodeXml;

	private String		mExtraAttr;

	private String		visibleFields;

	private boolean		isHidden;

	private boolean		hasRead;

	private boolean		checkBoxState;

	private boolean		Enabled;

	private double		distance;

	private String      lat = "";

	private String		lng = "";

	private Date	    date;

	/**
	 * Both constructors default the parent id to "0", UID and coordinates to "" and type to 0.
	 * Only this one sets the extra attribute, which the two-argument form leaves null.
	 */
	public Lookup(final String name,final String id, final String pextraAttr)
	{
		this.lat = "";
		this.lng = "";
		this.mfieldid = "";
		this.mParentId = "0";
		this.mUID = "";
		this.mType = 0;
		this.mid = id;
		this.mName = name;
		this.mExtraAttr = pextraAttr;
		this.mattributes = new HashMap<String, String>();
	}
	
	public Lookup(final String name,final String id)
	{
		this.lat = "";
		this.lng = "";
		this.mfieldid = "";
		this.mParentId = "0";
		this.mUID = "";	
		this.mType = 0;
		this.mid = id;
		this.mName = name;
		this.mattributes = new HashMap<String, String>();
	}
	
	/**
	 * Parses mResult and copies every root attribute into mattributes, adding to or overwriting
	 * what is there. For example, <r UID="7" k="x"/> gives {UID=7, k=x} and mUID "7", with the
	 * name matched in any case. A parse error is logged and may leave the map partly filled.
	 */
	private void SetLookupAttributes()
	{
		if(this.mResult != null && this.mResult.length() > 0)
		{
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			      DocumentBuilder db;
			      InputSource is;
			try
			{
				db = dbf.newDocumentBuilder();
				is = new InputSource();
			    is.setCharacterStream(new StringReader(mResult));
			    final Document doc = db.parse(is);
				NamedNodeMap attrList = doc.getDocumentElement().getAttributes();
				for(int i=0;i<attrList.getLength();i++)
				{
					mattributes.put(attrList.item(i).getNodeName(),attrList.item(i).getNodeValue());
					if(attrList.item(i).getNodeName().toUpperCase().equals("UID"))
						mUID = attrList.item(i).getNodeValue();
				}
			}
			catch(final Exception e)
			{
				Logger.Log(e);
			}
		}
	}

	
	/**
	 * Parses mNodeXml on every call and returns the root attribute with exactly this name. Returns
	 * "" when the XML is null or empty, the attribute is absent, or parsing fails.
	 */
	public String GetLookupAttr(final String pattr)
	{
		String retAttr = "";
		if(this.mNodeXml!=null && this.mNodeXml.length() > 0)
		{
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				
			      DocumentBuilder db;
			      InputSource is;
			try
			{
				db = dbf.newDocumentBuilder();
				is = new InputSource();
			    is.setCharacterStream(new StringReader(this.mNodeXml));
			    final Document doc = db.parse(is);
				final NamedNodeMap attrList = doc.getDocumentElement().getAttributes();
				if(attrList.getNamedItem(pattr)!=null)
				{
					retAttr = attrList.getNamedItem(pattr).getNodeValue();
				}
			}
			catch(final Exception e)
			{
				Logger.Log(e);
			}
		}
		return retAttr;
		
	}
	
	public String GetXml() {
		String retxml="";
		
		// Booleans print as true or false, and the date uses Date.toString(), giving "null" when
		// unset. A null id or name also appears as "null".
		retxml = "<list id=\""+escapeAttr(this.mid)+"\" name =\""+escapeAttr(this.mName)+"\" hasread=\""+this.hasRead+"\" date=\"" + this.date + "\"></list>";
		
		return retxml;
	}

	private static String escapeAttr(final String value)
	{
		if (value == null)
			return null;
		// "&" is replaced first so that the entities added after it are not escaped again: a"b
		// becomes a&quot;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}


	public boolean IsHidden()
	{
		return isHidden;
	}


	public boolean getCheckBoxState()
	{
		return checkBoxState;
	}


	public Date getDay()
	{
		return date;
	}


	public double getDistance()
	{
		return distance;
	}

	public boolean getHasRead()
	{
		return hasRead;
	}


	public String getId()
	{
		return mid;
	}


	public String getLat()
	{
		return lat;
	}

	public String getLng()
	{
		return lng;
	}

	public String getMdescription()
	{
		return mdescription;
	}


	public String getName()
	{
		return mName;
	}


	public Lookup[] getSubLookup()
	{
		return mSubLookup;
	}

	public String getVisibleFields()
	{
		return visibleFields;
	}
	
	/**
	 * Returns the live map, so changes by the caller show up here.
	 */
	public HashMap<String, String> getattributes() 
	{
		return mattributes;
	}

	public String getfieldid() 
	{
		return mfieldid;
	}

	public String getmExtraAttr() 
	{
		return mExtraAttr;
	}

	public String getmNodeXml()
	{
		return mNodeXml;
	}

	
	public String getmParentId()
	{
		return mParentId;
	}


	public String getmResult()
	{
		return mResult;
	}
	public int getmType()
	{
		return mType;
	}
	
	public String getmUID()
	{
		return mUID;
	}

	
	public String getnScreen()
	{
		return nScreen;
	}


	public boolean isEnabled()
	{
		return Enabled;
	}


	public void setCheckBoxState(final boolean checkBoxState)
	{
		this.checkBoxState = checkBoxState;
	}


	public void setDay(final Date date)
	{
		this.date = date;
	}


	public void setDistance(final double distance)
	{
		this.distance = distance;
	}
	public void setEnabled(final boolean enabled)
	{
		Enabled = enabled;
	}

	public void setHasRead(final boolean hasRead)
	{
		this.hasRead = hasRead;
	}

	public void setHidden(final boolean isHidden)
	{
		this.isHidden = isHidden;
	}

	public void setId(final String id)
	{
		mid = id;
	}

	public void setLat(final String lat)
	{
		this.lat = lat;
	}

	public void setLng(final String lng)
	{
		this.lng = lng;
	}

	public void setMdescription(final String mdescription)
	{
		this.mdescription = mdescription;
	}


	public void setName(final String name)
	{
		mName = name;
	}

	public void setSubLookup(final Lookup[] subLookup)
	{
		mSubLookup = subLookup;
	}

	public void setVisibleFields(final String visibleFields)
	{
		this.visibleFields = visibleFields;
	}

	public void setattributes(HashMap<String, String> mattributes)
	{
		this.mattributes = mattributes;
	}

	public void setfieldid(String mfieldid)
	{
		this.mfieldid = mfieldid;
	}
	
	public void setmExtraAttr(String mExtraAttr)
	{
		this.mExtraAttr = mExtraAttr;
	}

	public void setmNodeXml(String mNodeXml)
	{
		this.mNodeXml = mNodeXml;
	}


	public void setmParentId(String mParentId) 
	{
		this.mParentId = mParentId;
	}

	/**
	 * Setting the result re-parses it at once, updating attributes and UID as a side effect.
	 */
	public void setmResult(String mResult)
	{
		this.mResult = mResult;
		this.SetLookupAttributes();
	}


	public void setmType(int mType) 
	{
		this.mType = mType;
	}

	public void setmUID(String mUID)
	{
		this.mUID = mUID;
	}
	
	public void setnScreen(String nScreen)
	{
		this.nScreen = nScreen;
	}
}
