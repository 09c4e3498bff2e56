/*
 * Pairs an int id with a settings string. getid and setid read and write mid, and getSettings and
 * setSettings use mSettings.
 */
package com.rendatec.imobs.core.data.settings;

public class MenuSettings
{
	private int mid;
	private String mSettings;
	
    public int getid()
    {
    	return mid;
    }
    
    public String getSettings()
    {
    	return mSettings;
    }
    
    public void setid(int id)
    {
    	mid = id;
    }
    
    public void setSettings(String settings)
    {
    	mSettings = settings;
    }
}
