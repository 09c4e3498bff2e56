/*
 * Specializes the lookup for messages. Server XML replaces the message list while keeping the read
 * state and creation date of ids seen before, new ids raise a flag, and the list is saved to "ld_"
 * + field id after each non-empty refresh, delete or read update. Every applySettings call, even
 * on empty input, reschedules the refresh timer, using the root's refresh attribute or one minute
 * by default. Entries older than cacheduration are pruned whenever the list is read through
 * getMlookup, and unread messages with a positive numeric id are counted.
 */
package com.rendatec.imobs.core.data.lookup;

import android.content.Context;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupSettings;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.notification.IM_NotificationManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IMobi_lookupDetails extends IMobi_lookup
{
	
	/**
	 * Set when SaveMessageLookup creates an entry and cleared by SaveLookupDetails after the
	 * unread count is taken.
	 */
	private boolean hasnewItem =false;
	private static int cacheduration =24*60*1000; //24 minutes in milliseconds


	/**
	 * The settings passed in replace the object the parent built for "message", so the lookup type
	 * comes from lSettings. Scheduling starts right away, unlike in the other constructor.
	 */
	public IMobi_lookupDetails(Context context,LookupSettings lSettings) 
	{
		 super(context, "message"); 
		 setLookupSettings(lSettings);
		 if(getLookupSettings().mlookup==null)
		 getLookupSettings().mlookup = new ArrayList<Lookup>();
		 scheduleRefresh();
	}

	public IMobi_lookupDetails(Context context, String lookuptype)
	{
		super(context, lookuptype);
	}

	/**
	 * Removes entries whose age since getDay reaches cacheduration. For example, one stamped 30
	 * minutes ago is 1800000 ms old, which is at least 1440000, so it is removed. Matches are
	 * collected first and removed afterwards so the index loop is not disturbed.
	 */
	private void ClearoldData()
	{
		ArrayList<Lookup> deletedlookups= new ArrayList<Lookup>();
		Date today =new Date();
		for(int j=0;j<getLookupSettings().mlookup.size();j++)
		{
			//Clearold message
			Lookup lookup =getLookupSettings().mlookup.get(j);
			long days = today.getTime()-lookup.getDay().getTime();
			if(days>=cacheduration)
			{
				//delete lookup
				deletedlookups.add(lookup);
				
			}
		}
		for(int d=0;d<deletedlookups.size();d++)
		{
			Lookup deletedItem = deletedlookups.get(d);
			//delete item;
			getLookupSettings().mlookup.remove(deletedItem);
		}
	}
	
	/**
	 * Uses the same find-or-append by id as updateLookup, but a newly created entry also sets
	 * hasnewItem.
	 */
	private void SaveMessageLookup(ArrayList<Lookup> models,String fid ,String lid, String lName)
	{
		Lookup lookup =null;
		boolean model_exists=false;
		for(int j=0;j<models.size();j++)
		{
			lookup=models.get(j);
			
			if(lookup.getId().equals(lid))
			{
		
				lookup.setName(lName);
				model_exists=true;
				break;
			}
		}
		if(!model_exists)
		{
			Date today = new Date();
			lookup = new Lookup(lName,lid);
			lookup.setDay(today);
			models.add(lookup);
			hasnewItem = true;
		}
	}
	
	/**
	 * Removes the first entry with that id, if there is one, and saves the list. The XML in
	 * mSettings is not changed.
	 */
	public void DeleteMessageLookup(String lookupType, String id)
	{
		try
		{
			Lookup currentLookup=null;
			for(int i=0;i<getLookupSettings().mlookup.size();i++)
			{
				Lookup lookup = getLookupSettings().mlookup.get(i);
				if(lookup.getId().equals(id))
				{
					currentLookup = lookup;
					break;
				}
			}
			if(currentLookup!=null)
				getLookupSettings().mlookup.remove(currentLookup);
			
			SaveLookupDetails(false);
		}
		catch (Exception e) 
		{
			Logger.Log(e);
		}
	}
	
	/**
	 * Counts unread entries whose id parses to a number above zero. A non-numeric id throws; the
	 * error is logged and the count gathered up to that point is returned.
	 */
	public int GetNewMessageCount()
	{
		int newCount=0;
		try
		{
			
			for(int i=0;i<getLookupSettings().mlookup.size();i++)
			{
				Lookup lookup = getLookupSettings().mlookup.get(i);
				int linemesageid= Integer.parseInt(lookup.getId());
				
				if(!lookup.getHasRead()&&(linemesageid>0))
					newCount+=1;
			}
		}
		catch (Exception e) 
		{
			Logger.Log(e);
		}
		return newCount;
	}
	
	/**
	 * Same fetch as the parent, but a non-empty reply is also saved with SaveLookupDetails, since
	 * this class's applySettings does not save.
	 */
	@Override
	public void Refresh(Context context)
	{
		try
		{
			imobiClient imobiclient = imobiClient.GetInstance(null, null);
			String lSettings = imobiclient.GetLookupFromServer(getLookupSettings().mfieldid, getLookupSettings().mlookuptype);
			if(lSettings.length()>0)
			{
				getLookupSettings().mSettings = lSettings;
				applySettings(context, lSettings);
				SaveLookupDetails(true);
			}
		}
		catch (Exception e) 
		{
			Logger.Log(e);
		}
	}
	
	
	/**
	 * Writes the whole settings object to "ld_" + mfieldid. When new entries have arrived since
	 * the last save, the unread count is taken and hasnewItem is reset, so the check runs once for
	 * each batch of new entries.
	 */
	public void SaveLookupDetails(boolean clearData)
	{
		StringBuilder xml = new StringBuilder();
		xml.append("<Settings>");
        for(int j=0;j<getLookupSettings().mlookup.size();j++)
        {
        	Lookup lookup = getLookupSettings().mlookup.get(j);
        	xml.append(lookup.GetXml());
        }
        xml.append("</Settings>");
        
        FileManager.SaveFileToSD(context, "ld_" + getLookupSettings().mfieldid, getLookupSettings());
        if(hasnewItem)
        {
        	int nCount = GetNewMessageCount();
        	if((nCount>0)&&(getLookupSettings().mnscreen.length()>0))
        	{
        		IM_NotificationManager nm= IM_NotificationManager.GetInstance(null);
        		String message =nCount +" new " + getLookupSettings().mtitle;
        	}
        	
        	hasnewItem=false;
        }
	}

	/**
	 * Marks the first entry with messageId as read and saves before parsing notificationID. A
	 * non-numeric notification id is therefore logged after the read state is already stored, and
	 * no notification is cancelled.
	 */
	public void UpdateMessageStatus(String notificationID ,String messageId)
	{
		try
		{
			
			for(int i=0;i<getLookupSettings().mlookup.size();i++)
			{
				Lookup lookup = getLookupSettings().mlookup.get(i);
				if(lookup.getId().equals(messageId))
				{
					lookup.setHasRead(true);
					break;
				}
			}
			SaveLookupDetails(false);
			
			int notificationid = Integer.parseInt(notificationID);
			IM_NotificationManager nm=IM_NotificationManager.GetInstance(null);
			nm.CancelNotification(notificationid);
		}
		catch (Exception e) 
		{
			Logger.Log(e);
		}
	}
	
	/**
	 * Rebuilds mlookup from the XML in document order. For each child id, an earlier Lookup with
	 * that id is reused with its read flag and date; otherwise SaveMessageLookup creates one dated
	 * today and flags it as new. Ids missing from the XML are dropped. Unlike the parent, this
	 * version copies no attributes into the Lookup and saves nothing.
	 */
	@Override
	protected void applySettings(Context context, String lSettings)
	{
		if(lSettings.length()>0)
		{
		
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			
	        try {
	        	DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		        InputSource mCurrent = new InputSource();        
		        mCurrent.setCharacterStream(new StringReader(lSettings));
		        Document doc = dBuilder.parse(mCurrent);
		        Node root = doc.getDocumentElement();
		        NamedNodeMap attrs = root.getAttributes();
	        	if(attrs.getNamedItem("id")!=null)
	        		getLookupSettings().mfieldid = attrs.getNamedItem("id").getNodeValue();
	        	
	        	// The interval is reset before the attribute is read, so XML without a refresh
	        	// attribute gives one minute instead of keeping an older value.
	        	getLookupSettings().mrefreshinterval=1;
	        	if(attrs.getNamedItem("refresh")!=null)
	        		getLookupSettings().mrefreshinterval = Integer.parseInt(attrs.getNamedItem("refresh").getNodeValue());
	        	if(attrs.getNamedItem("nscreen")!=null)
	        		getLookupSettings().mnscreen = attrs.getNamedItem("nscreen").getNodeValue();
	        	if(attrs.getNamedItem("title")!=null)
	        		getLookupSettings().mtitle = attrs.getNamedItem("title").getNodeValue();
	        	
		        // The copy is taken before clearing so that old entries can still be matched by id
		        // in the loop below.
		        ArrayList<Lookup> previous = new ArrayList<Lookup>(getLookupSettings().mlookup);
		        getLookupSettings().mlookup.clear();
		        NodeList nodes = root.getChildNodes();       
		        int counter= nodes.getLength();
		        for(int i =0; i < counter; i++)
		        {
		        	Node node = nodes.item(i);
		        	if(node.getNodeType() != Node.ELEMENT_NODE)
		    		       continue;
		        	if(node.getNodeName().equalsIgnoreCase("settings"))
		        	continue;
		        	
		        	NamedNodeMap lookup_attrs = node.getAttributes();
		        	String lName = lookup_attrs.getNamedItem("name").getNodeValue();
		        	String lId = lookup_attrs.getNamedItem("id").getNodeValue();
		        	for(int p=0;p<previous.size();p++)
		        	{
		        		Lookup old = previous.get(p);
		        		if(old.getId().equals(lId))
		        		{
		        			if(!getLookupSettings().mlookup.contains(old))
		        				getLookupSettings().mlookup.add(old);
		        			break;
		        		}
		        	}
		        	SaveMessageLookup(getLookupSettings().mlookup,getLookupSettings().mfieldid, lId, lName);
		     				        	
		        }
	        }catch(Exception ex)
	        {
	        	Logger.Log(ex);
	        }
		}
		// Runs even when lSettings is empty or parsing failed, replacing any pending timer task.
		scheduleRefresh();
	}

	/**
	 * Prunes expired entries and then returns the stored list object itself, so callers see and
	 * change the same list.
	 */
	public ArrayList<Lookup> getMlookup() {
		ClearoldData();
		
		return getLookupSettings().mlookup;
	}

	public void setMlookup(ArrayList<Lookup> mlookup) {
		this.getLookupSettings().mlookup = mlookup;
	}
	
}
