/*
 * Builds an Android options menu from XML read from the stored "s_3" file. It falls back to a
 * built-in XML with refresh, home and reconnect items when that file is empty or fails to parse.
 * The root element's children are walked recursively: elements with child nodes become submenus
 * and the rest become plain items. Each plain item gets a fresh id from a counter and is stored in
 * a sparse array under that id, so GetOptionMenu can turn a selected MenuItem back into its
 * command, command type and target screen. The counter and the array are kept between Build calls
 * on the same instance.
 */
package com.rendatec.imobs.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OptionMenuBuilder {	
	
	//Default settings if 's_3' file has no configured settings.
	private String DefaultSettings = "<menu>" +
			"<item command=\"refresh\" title=\"Refresh\">" +
			"</item>" +
			"<item command=\"home\" title=\"Home\"></item>" +
			"<item command=\"reconnect\" title=\"Reconnect\"></item>"+ 			
	   "</menu>"; 
	
	private String Settings = "";	
	/**
	 * Next id for a leaf item. It starts at 1 and only grows, so ids stay distinct within one
	 * builder even if Build runs more than once.
	 */
	private int mitemidCounter = 1;
	
	
	/**
	 * Maps each leaf item's menu id to its OptionMenu; GetOptionMenu reads from here.
	 */
	private SparseArray<OptionMenu> optionMenus = new SparseArray<OptionMenu>();
		
	/**
	 * An exception while parsing the fallback XML or walking the tree is logged, and the menu
	 * keeps whatever items were added before the failure.
	 */
	private void BuildMenu(Context context, Menu menu)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			
			GetMenuSettings(context);
			inputSource.setCharacterStream(new StringReader(Settings));
			Document document = null;
			
			// If the stored XML fails to parse, the built-in default is parsed instead; a failure
			// there reaches the outer catch.
			try
		    {
				document = builder.parse(inputSource);
		    }
			catch(Exception ex)
			{
				inputSource.setCharacterStream(new StringReader(DefaultSettings));
				document = builder.parse(inputSource);
			}
			Node menuNode = document.getDocumentElement();
			
			CreateItems(menuNode, menu);
		}
		catch(Exception ex)
		{
		   //Report the menu build failure
		   Logger.error(ex);
		}
	}
	
	/**
	 * Any child node, even whitespace text, makes an element a submenu. An item written as <item
	 * ...></item> with nothing between the tags is a leaf.
	 */
	private void CreateItems(Node menuNode, Menu menu)
	{
		OptionMenu optionMenu;
		NodeList nodeLst = menuNode.getChildNodes();
		
		for (int i = 0; i < nodeLst.getLength(); i++)
		{
			Node node = nodeLst.item(i);
			
			if (node.getNodeType() == Node.ELEMENT_NODE)
	        {								
				NamedNodeMap namedNodeMap = node.getAttributes();
				// Every element needs a title attribute. Without one, getNamedItem returns null
				// and the resulting exception ends the build in BuildMenu's catch.
				String title = namedNodeMap.getNamedItem("title").getNodeValue();	
				NodeList childNodeList = node.getChildNodes();
								
				//Submenu
				if(childNodeList.getLength() > 0)
				{				
					SubMenu subMenu = menu.addSubMenu(title);
					CreateItems(node, subMenu);
				}
				else
				{
					String command = namedNodeMap.getNamedItem("command").getNodeValue();
					CommandType mcommandType  = GetCommandType(command);
					optionMenu = new OptionMenu();
					optionMenu.setMitemId(mitemidCounter++);
					optionMenu.setMcommandType(mcommandType);
					optionMenu.setMtitle(title);
					optionMenu.setCommand(command);
					optionMenus.put(optionMenu.getMitemId(), optionMenu);	
					// The Android item id equals the key in optionMenus, which is what lets
					// GetOptionMenu resolve a selection.
					menu.add(Menu.NONE, optionMenu.getMitemId(), Menu.NONE, title);
							
					// Navigate items must also carry nscreen. It is read after the item is already
					// in the menu, so a missing attribute throws with the item left visible.
					if(optionMenu.getMcommandType() == CommandType.Navigate){
						String nscreen = namedNodeMap.getNamedItem("nscreen").getNodeValue();
						optionMenu.setMnScreenId(nscreen) ;
					}						
				}
			}
		}		
	}
	
	/**
	 * Matching ignores case, so "Home" and "HOME" both give Home. Any other command, "reconnect"
	 * included, gives Default.
	 */
	private CommandType GetCommandType(String command)
	{
		CommandType commandType  = CommandType.Default;
		
		if(command.toLowerCase().equals("refresh")) {
			commandType = CommandType.Refresh;			
			
		} else if(command.toLowerCase().equals("home")) {
			commandType = CommandType.Home;			
			
		} else if(command.toLowerCase().equals("systeminfo")) {
			commandType = CommandType.SystemInfo;			
			
		}else if(command.toLowerCase().equals("navigate")) {
			commandType = CommandType.Navigate;			
		}
		return commandType;
	}
	
	/**
	 * Sets Settings to the file's text, or to DefaultSettings when the read returns a zero-length
	 * string.
	 */
	private void GetMenuSettings(Context context)
	{
		 String s3 = FileManager.ReadFile(context, "s_3");
		
		 if(s3.length() > 0) {
		 	Settings = s3;
		 }else { 
		 	Settings = DefaultSettings;
		 }	
	}
	
	public void Build(Context context, Menu menu)
	{
		BuildMenu(context,menu);
	}
	
	/**
	 * Returns null for ids this builder did not create, such as submenu headers.
	 */
	public OptionMenu GetOptionMenu(MenuItem menuItem)
	{
		return optionMenus.get(menuItem.getItemId());
	}
	
	/**
	 * One leaf item's attributes. mnScreenId is set only for Navigate items and otherwise stays
	 * null.
	 */
	public class OptionMenu
	{
		//Attribute reading
		private int mitemId;
		private String mtitle;
		private String mCommand;
		private com.rendatec.imobs.core.Enums.CommandType mcommandType;
		private String mnScreenId;
		
		public String getCommand() {
			return mCommand;
		}
		public com.rendatec.imobs.core.Enums.CommandType getMcommandType() {
			return mcommandType;
		}
		public int getMitemId() {
			return mitemId;
		}
		public String getMnScreenId() {
			return mnScreenId;
		}
		public String getMtitle() {
			return mtitle;
		}
		public void setCommand(String mCommand) {
			this.mCommand = mCommand;
		}
		public void setMcommandType(com.rendatec.imobs.core.Enums.CommandType mcommandType) {
			this.mcommandType = mcommandType;
		}
		public void setMitemId(int mitemId) {
			this.mitemId = mitemId;
		}
		public void setMnScreenId(String mnScreenId) {
			this.mnScreenId = mnScreenId;
		}
		public void setMtitle(String mtitle) {
			this.mtitle = mtitle;
		}	
	}
	
}
