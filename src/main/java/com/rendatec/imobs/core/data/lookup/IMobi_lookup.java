/*
 * Keeps a lookup list as an XML string in a shared LookupSettings object and mirrors its child
 * elements into Lookup objects held in settings.mlookup. Each change path, whether AddLookup,
 * DeleteLookup, Refresh from the server or the XML setters, rewrites settings.mSettings and then
 * calls applySettings, which reparses the XML, updates mlookup by id and saves the settings object
 * to a file named from the field id. scheduleRefresh drives periodic reloads on a java.util.Timer
 * whose task calls Refresh and schedules its own successor, so the timer thread and callers share
 * the same settings object. Deleted ids are recorded with their deletion time in a separate file
 * per lookup type.
 */
package com.rendatec.imobs.core.data.lookup;

import android.content.ContentValues;
import android.content.Context;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupSettings;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IMobi_lookup {
	    protected List<ContentValues> contentValuesList;
	    
	    /**
	     * Shared state for every method: the XML, the parsed lookups, refresh times and field id.
	     * Replacing it through setLookupSettings switches all later calls, including pending timer
	     * runs, to the new object.
	     */
	    protected LookupSettings settings;
		    
		/**
		 * Created on the first scheduleRefresh and reused afterwards; each reschedule only swaps
		 * the task.
		 */
		protected Timer timer;
		protected Context context;
		/**
		 * A TimerTask can be scheduled only once, so scheduleRefresh cancels this one and builds a
		 * new one every time.
		 */
		protected TimerTask timerTask;
		
				
		public  IMobi_lookup(Context context, LookupSettings settings)
		{
			this.context=context;
			this.settings=settings;
		}
		
		/**
		 * Starts from a fresh LookupSettings holding only the lookup type; nothing is parsed or
		 * scheduled here.
		 */
		public  IMobi_lookup(Context context, String lookuptype)
		{
			this.context=context;
			this.settings =new LookupSettings();
			this.settings.mlookuptype = lookuptype;
		}
		
		/**
		 * Parses the stored XML. If that text is not well-formed, it parses an empty root list
		 * element whose id is the given clause instead, so callers still get a root to append to.
		 * Returns null, after logging, when a step outside that first parse fails, such as a null
		 * settings string or a failing fallback.
		 */
		private Document GetDocument(String lSettings, String clause)
		{
			Document doc=null;
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 try {
				 	DocumentBuilder builder = factory.newDocumentBuilder();
			        InputSource mCurrent = new InputSource();
			        mCurrent.setCharacterStream(new StringReader(lSettings));
			        try
			        {
			        	doc = builder.parse(mCurrent);
			        }catch(Exception setEx)
			        {
			        	// fall back to an empty list when the stored settings cannot be parsed
			        	mCurrent.setCharacterStream(new StringReader("<list id=\""+clause+"\"></list>"));
			        	doc = builder.parse(mCurrent);
			        }
			       
			   }catch(Exception ex)
			    {
				  
			    	Logger.Log(ex);
			    }
			 return doc;
		}
		
		
		
		/**
		 * Appends one list element per child of m_nodes to the root of the stored XML, copying id
		 * and name and, when present, lat and long. The rewritten XML clears mExpirationTime and
		 * goes through applySettings, so the new ids become Lookup entries and are saved. A child
		 * without an id or name attribute throws before mSettings is rewritten; the exception is
		 * logged.
		 */
		public void AddLookup(String lookupType, Node m_nodes)
		{
			 try
			   {
				 Document doc = GetDocument(settings.mSettings,lookupType);
				 Node root = doc.getDocumentElement();
				 
			       for(int i=0 ; i < m_nodes.getChildNodes().getLength(); i++)
			       {
			           // Get attributes
			           Node node = m_nodes.getChildNodes().item(i);
			    	   
			           NamedNodeMap attrs = node.getAttributes();
			                                                                         
			           String id = attrs.getNamedItem("id").getNodeValue();
			                                                                     
			           String name = attrs.getNamedItem("name").getNodeValue();
			           
			         
			           
			           Element newnode = doc.createElement("list");
			           newnode.setAttribute("id", id);
			           newnode.setAttribute("name", name);
			           if(attrs.getNamedItem("lat")!=null)
			        	   newnode.setAttribute("lat", attrs.getNamedItem("lat").getNodeValue());
			           if(attrs.getNamedItem("long")!=null)
			        	   newnode.setAttribute("long", attrs.getNamedItem("long").getNodeValue());
			           root.appendChild(newnode);
			           
			       }
			       settings.mSettings = FileManager.GetXmlString(doc);
			       // An empty serialization skips applySettings, so mlookup and the saved file
			       // keep their earlier state.
			       if(settings.mSettings.length()>0)
			       {
			       	settings.mExpirationTime = null;
			       	applySettings(context, settings.mSettings);
			       }
			    
			}
			   catch (Exception ex)
			   {
			    	Logger.Log(ex );
			    	
			   }
			
			
			
			
		}
		
		/**
		 * Removes the element with the matching id from the stored XML and drops matching Lookup
		 * objects from mlookup. It records the deletion in the map read from file "rl_" +
		 * lookupType, keyed by the element's uid attribute when it has one and otherwise by its
		 * id, with the current time. The XML is then reapplied and the map written back. Does
		 * nothing when no XML is stored.
		 */
		public void DeleteLookup(Context context, String lookupType, String id)
		{
			if(settings.mSettings!=null)
			{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				 HashMap<String, Date> deletedList = (HashMap<String, Date>) FileManager.ReadObjectFile(context, "rl_" + lookupType);
				 if(deletedList==null)
					 deletedList = new HashMap<String, Date>();
				 try {
					 	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					        InputSource mCurrent = new InputSource();
					        
					        mCurrent.setCharacterStream(new StringReader(settings.mSettings));
					       
					        Document doc = dBuilder.parse(mCurrent);
					        
					        Node root = doc.getDocumentElement();
					        NodeList nodes =root.getChildNodes();
					        for(int i =0; i < nodes.getLength(); i++)
					        {
					        		Node node = nodes.item(i);  
					        		if (node.getNodeType() == Node.ELEMENT_NODE) 
					        		{
					        			NamedNodeMap attrs = node.getAttributes();
					        			String did = attrs.getNamedItem("id").getNodeValue();
					        			if(did.equals(id))
					        			{
					        				root.removeChild(node);
					        				// The loop walks backwards so that removing index k
					        				// does not shift entries still to be checked. This
					        				// explicit removal is needed because applySettings
					        				// only adds or updates Lookups and never drops them.
					        				for(int k = settings.mlookup.size() - 1; k >= 0; k--)
					        				{
					        					if(settings.mlookup.get(k).getId().equals(did))
					        						settings.mlookup.remove(k);
					        				}
					        				
					        				if(attrs.getNamedItem("uid")!=null)
					        					deletedList.put(attrs.getNamedItem("uid").getNodeValue(), new Date());
					        				else 
					        					deletedList.put(did,new Date());
					        			}
					        		}
					        }
					      
					        settings.mSettings = FileManager.GetXmlString(doc);
					        applySettings(context, settings.mSettings);
					        FileManager.SaveFileToSD(context, "rl_" + lookupType, deletedList);
				 }catch(Exception ex)
					{
						Logger.Log(ex );
					}
			}
		}
		
		public void Intilize()
		{
			
		}
		
		/**
		 * Fetches the XML for the current field id and lookup type from the client singleton. An
		 * empty reply leaves the stored settings untouched; otherwise the reply replaces them and
		 * is applied. A failed fetch is logged and changes nothing.
		 */
		public void Refresh(Context context)
		{
			try
			{
				imobiClient imobiclient = imobiClient.GetInstance(null, null);
				String lSettings = imobiclient.GetLookupFromServer(settings.mfieldid, settings.mlookuptype);
				if(lSettings.length()>0)
				{
					settings.mSettings = lSettings;
					applySettings(context, lSettings);
				}
			}catch(Exception ex)
			{
				Logger.Log(ex);
			}
		}

		/**
		 * Chooses when the next run fires. A set mExpirationTime wins; otherwise mnextrefreshTime
		 * is used, computed on demand as now plus mrefreshinterval minutes, so an interval of 15
		 * gives now + 15*1000*60 = 900000 ms. Because an existing mnextrefreshTime is reused,
		 * rescheduling before it fires does not push the run further out.
		 */
		protected void scheduleRefresh()
		{
			if (timer == null) 
       			timer =  new Timer();
       		if (timerTask != null)
       			timerTask.cancel(); //clear previous task
       		SetTimertask(); //reschedule task
       		if (settings.mExpirationTime != null)
       			timer.schedule(timerTask,settings. mExpirationTime);
       		else
       		{
       			if (settings.mnextrefreshTime == null)
       			{
       				long currentime =(new Date()).getTime();
       				settings.mnextrefreshTime = new Date(currentime+(settings.mrefreshinterval*1000*60));
       			}
       			timer.schedule(timerTask, settings.mnextrefreshTime);
       		}
       	
		}
		
		
		/**
		 * The task first clears mnextrefreshTime so the next schedule is measured from this run,
		 * then refreshes. When the interval is positive it drops any expiration time and schedules
		 * the next run; with an interval of zero or less the chain stops after this run. It runs
		 * on the timer's background thread and writes the shared settings.
		 */
		private void SetTimertask() {
			timerTask  = new TimerTask() { 
				@Override
				public void run() { 
	        		settings.mnextrefreshTime = null; 
	        		
	        		Refresh(context); 
	        		if (settings.mrefreshinterval > 0)
	        		{
	        			settings.mExpirationTime = null;
	        			scheduleRefresh();
	        		}

	        	        } 
			}; 
			
		}
		/**
		 * Finds the Lookup with id lid and renames it, or appends a new one stamped with today's
		 * date. It returns the found or created entry so the caller can fill its attribute map.
		 */
		protected  Lookup updateLookup(ArrayList<Lookup> models,String fid ,String lid, String lName)
		{
			Lookup lookup =null;
			boolean model_exists=false;
			for(int j=0;j<models.size();j++)
   			{
   				lookup=models.get(j);
   				if(lookup.getId().equals(lid)){
   			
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
   				
   			}
			
			return lookup;
		}

		
		/**
		 * Reads the root id into mfieldid, then maps every element child except settings (in any
		 * case) onto mlookup by id. It copies all of that child's attributes, id and name
		 * included, into the Lookup's attribute map, replacing values with the same names. Lookups
		 * whose ids no longer appear stay in mlookup. The whole settings object is then saved to
		 * "l_" + mfieldid. A parse error, or a child lacking name or id, is logged and ends the
		 * pass, so earlier children stay applied and the save is skipped.
		 */
		protected void applySettings(Context context, String lSettings)
		{
			try
			{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		        InputSource mCurrent = new InputSource();
		        
		        mCurrent.setCharacterStream(new StringReader(lSettings));
		        Document doc = dBuilder.parse(mCurrent);
		        
		        Node root = doc.getDocumentElement();
		        
		        NamedNodeMap attrs = root.getAttributes();
	        	// A root without an id attribute keeps the previous field id, and with it the same
	        	// save file name.
	        	if(attrs.getNamedItem("id")!=null)
	        		settings.mfieldid = attrs.getNamedItem("id").getNodeValue();
		        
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
		        	Lookup lookup = updateLookup(settings.mlookup,settings.mfieldid, lId, lName);
		        	for(int att = 0;att<lookup_attrs.getLength();att++)
					{
						Node attr = lookup_attrs.item(att);
						lookup.getattributes().put(attr.getNodeName(), attr.getNodeValue());
					}
		        	
		        }
		        FileManager.SaveFileToSD(context, "l_" + settings.mfieldid, settings);
			}
			catch(Exception ex)
			{
				Logger.Log(ex );
			}
			
		}

		public String getMfieldid() {
			return settings.mfieldid;
		}

		public void setMfieldid(String mfieldid) {
			settings.mfieldid = mfieldid;
		}


		public int getMrefreshinterval() {
			return settings.mrefreshinterval;
		}


		/**
		 * Only a positive interval starts scheduling; zero or less does not cancel a run that is
		 * already pending.
		 */
		public void setMrefreshinterval(int mrefreshinterval) {
			settings.mrefreshinterval = mrefreshinterval;
			if(mrefreshinterval>0)
	       		scheduleRefresh();
		}
		
		
		public Date getmExpirationTime() {
			return settings.mExpirationTime;
		}

		public void setmExpirationTime(Date mExpirationTime) {
			settings.mExpirationTime = mExpirationTime;
		}
		
		
		public String getmSettings() {
			return settings.mSettings;
		}

			
		/**
		 * Replaces the stored XML and reapplies it at once, which also saves the settings file.
		 */
		public void setmSettings(Context c, String Settings) {
			settings.mSettings = Settings;
			applySettings(c, settings.mSettings);
		}
		
		public String getmChildSettings() {
			return settings.mChildSettings;
		}

	/**
	 * The child XML is applied into the same mlookup and mfieldid as the main settings, while
	 * mSettings itself is left unchanged.
	 */
	public void setmChildSettings(String mChildSettings) {
			this.settings.mChildSettings = mChildSettings;
	        applySettings(context, mChildSettings);
	}
		

	public String getChildResult()
	{
		return settings.mChildResult;
	}
	
	/**
	 * Same effect as setLookupSettings: it replaces the shared settings object used by every later
	 * call and by pending timer runs.
	 */
	public LookupSettings setLookupChildSettings(LookupSettings lookupsetting)
	{
		this.settings = lookupsetting;
		return lookupsetting;
	}

	public String getProperties() {
		return settings.mProperties;
	}

	public void setProperties(String mProperties) {
		this.settings.mProperties = mProperties;
	}
	
	public String getResult() {
		return settings.mResult;
	}

	public LookupSettings getLookupSettings() {
		return settings;
	}

	public LookupSettings setLookupSettings(LookupSettings settings) {
		this.settings = settings;
		return settings;
	}
	
	/**
	 * Scans every element child of the stored XML, not only list elements, for an id equal to
	 * lookupid. If several match, the last one that carries attr wins. Returns an empty string
	 * when no XML is stored, nothing matches, the attribute is absent or parsing fails; a parse
	 * failure is logged.
	 */
	public String GetLookupAttr(String lookupType, String lookupid ,String attr)
	{
		String attrvalue="";
		if(settings.mSettings !=null)
		{
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 try {
				 	DocumentBuilder builder = factory.newDocumentBuilder();
			        InputSource mCurrent = new InputSource();
			        mCurrent.setCharacterStream(new StringReader(settings.mSettings));
			        Document  doc = builder.parse(mCurrent);
			        Node root = doc.getDocumentElement();
			        NodeList nodes = root.getChildNodes();
			        int counter= nodes.getLength();
			        for(int i =0; i < counter; i++)
			        {
			        	Node node = nodes.item(i);
			        	if(node.getNodeType() != Node.ELEMENT_NODE)
			    		       continue;
			        	NamedNodeMap lookup_attrs = node.getAttributes();
			        	String lineitemid =lookup_attrs.getNamedItem("id").getNodeValue();
			        	
			        	if(lineitemid.equals(lookupid))
			        	{
			        		if(lookup_attrs.getNamedItem(attr)!=null)
			        			attrvalue = lookup_attrs.getNamedItem(attr).getNodeValue();
			        	}
			        	
			        }
			       
			   }catch(Exception ex)
			    {
			    	Logger.Log(ex);
			    }
		}
		return attrvalue;
	}

	/**
	 * Store multiple values in arraylist
	 */
	public List<ContentValues> getContentValuesList() {
		return contentValuesList;
	}

	public void setContentValuesList(List<ContentValues> contentValuesList) {
		this.contentValuesList = contentValuesList;
	}
}
