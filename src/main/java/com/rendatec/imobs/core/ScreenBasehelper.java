/*
 * Reads screen-level settings from a parsed screen XML document into a Screenbase.
 * GetScreenSettings takes the id, type, orientation and autosave options from the first Screen
 * element and publishes the id through AppBase.setCurrentScreen. For Default screens it also takes
 * the first Form element and writes its id and title into the Screenbase. Formdialog elements are
 * kept for every screen type, and the getters expose all of these values after the call.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.Enums.ScreenType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScreenBasehelper {
	
	Screenbase screenbase;
	private String mScreenId;
	private boolean mScreenAutoSave;
	/**
	 * Stays 24 unless autosave is on and a positive duration is given.
	 */
	private int mAutoSaveDuration = 24 ; 
	/**
	 * Stays 1 when the document has no Screen element.
	 */
	private int mScreenOrentation =1;
	private Node mFormNode;
	private NodeList mDialogForms;
	
	public  ScreenBasehelper(Screenbase screenbase)
	{ 
		this.screenbase = screenbase;
	}
	
	//Screen auto save setting 
	private void GetScreenAutoSave(Node screenRootNode)
	{
		try
		{
			if(utility.GetAttribute(screenRootNode, "autosave").equals("1"))
			{
				this.setmScreenAutoSave(true);
				String autoSaveDuration = utility.GetAttribute(screenRootNode, "autosaveduration");
					
				if(autoSaveDuration.length() > 0)
				{
					int tempAutoSaveDuration = Integer.parseInt(autoSaveDuration);
					if(tempAutoSaveDuration > 0)
					{
						this.mAutoSaveDuration = tempAutoSaveDuration;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public ScreenType GetScreenSettings(Document document){
		
		// With no Screen element the type stays Default, so the Form branch still runs.
		ScreenType screenType =  ScreenType.Default;

		NodeList screen = document.getElementsByTagName("Screen");
		
		if(screen.getLength() > 0)
		{
			Node screenRootNode = screen.item(0);
			mScreenId = utility.GetAttribute(screenRootNode, "id");
			AppBase.setCurrentScreen(mScreenId);
			screenType = utility.getScreenType(screenRootNode);
			mScreenOrentation = utility.getOrientation(screenRootNode);
			GetScreenAutoSave(screenRootNode);
		}
		
		if(screenType == ScreenType.Default )
		{
			this.setmFormNode(document.getElementsByTagName("Form").item(0));
			screenbase.formId = utility.GetAttribute(this.getmFormNode(), "id");
			screenbase.screenTitle = utility.GetAttribute(this.getmFormNode(), "title");

			// [FIELDVALUE] is replaced and ReplaceTag applied only when fieldText is set;
			// otherwise the title is used as read.
			if(screenbase.fieldText!=null) {
				screenbase.screenTitle = screenbase.screenTitle.replace("[FIELDVALUE]",screenbase.fieldText);
				screenbase.screenTitle = screenbase.ReplaceTag(screenbase.screenTitle);
			}
		}
		// Stored whatever the screen type; getElementsByTagName gives an empty list when there are
		// none.
		this.setDialogForms(document.getElementsByTagName("Formdialog")); 
		
		return screenType;
	}

	public NodeList getDialogForms() {
		return mDialogForms;
	}


	public String getScreenId() {
		return mScreenId;
	}

	public int getmAutoSaveDuration() {
		return mAutoSaveDuration;
	}

	public Node getmFormNode() {
		return mFormNode;
	}

	public int getmScreenOrentation() {
		return mScreenOrentation;
	}


	public boolean ismScreenAutoSave() {
		return mScreenAutoSave;
	}


	public void setDialogForms(NodeList mDialogForms) {
		this.mDialogForms = mDialogForms;
	}


	public void setScreenId(String mScreenId) {
		this.mScreenId = mScreenId;
	}


	public void setmAutoSaveDuration(int mAutoSaveDuration) {
		this.mAutoSaveDuration = mAutoSaveDuration;
	}

	public void setmFormNode(Node mFormNode) {
		this.mFormNode = mFormNode;
	}


	public void setmScreenAutoSave(boolean mScreenAutoSave) {
		this.mScreenAutoSave = mScreenAutoSave;
	}
}
