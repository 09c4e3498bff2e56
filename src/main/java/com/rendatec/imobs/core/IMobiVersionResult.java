/*
 * Holds the reply of a version check: the user's id, mobile and name, whether a newer version
 * exists with its version string, path and build number, command text, general settings,
 * per-screen version strings and an enabled flag. Unlike the search and item holders beside it, it
 * does not implement Serializable, so it cannot be passed where Java serialization is needed.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.data.settings.GenSettings;

import java.util.Date;

public class IMobiVersionResult {
	private int Userid;
	private String Usermobile;
	private String Username;
	
	public int getUserid() {
		return Userid;
	}
	public void setUserid(int userid) {
		Userid = userid;
	}
	public String getUsermobile() {
		return Usermobile;
	}
	public void setUsermobile(String usermobile) {
		Usermobile = usermobile;
	}
	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	
	private Date date;
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	private boolean hasNewVersion;
	private String mVersion;
	public boolean HasNewVersion() {
		return hasNewVersion;
	}
	public void setHasNewVersion(boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}
	

	private String mPath;
	public String getPath()
	{
		return mPath;
	}
	public void setPath(String mPath)
	{
		this.mPath=mPath;
	}
	public void setVersion(String mVersion)
	{
		this.mVersion=mVersion;
	}
	public String getVersion()
	{
		return mVersion;
	}
	
	/**
	 * Starts as an empty string rather than null, so callers may read it before any setter runs.
	 */
	private String mGCMCommands="";
	public void setGCMCommands(String commands)
	{
		mGCMCommands=commands;
	}
	public String getGCMCommands()
	{
		return mGCMCommands;
	}
	private boolean isSuccess;
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	private int mbuild=0;
	public void setMbuild(int mbuild)
	{
		this.mbuild=mbuild;
	}
	public int getMbuild()
	{
		return mbuild;
	}
	
	private GenSettings genSettings;
	public void setGenSettings(GenSettings settings)
	{
		this.genSettings=settings;
	}
	public GenSettings getGenSettings()
	{
		return genSettings;
	}
	
	private String[] screenVersions;
	/**
	 * Stores the caller's array itself, so later changes to that array show through
	 * getScreenVersions.
	 */
	public  void setScreenVersions(String[] screens)
	{
		screenVersions=screens;
	}
	public String[] getScreenVersions()
	{
		return screenVersions;
	}
	
	/**
	 * Defaults to true: an instance counts as enabled unless setEnabled(false) is called.
	 */
	private boolean mEnabled=true;
	public void setEnabled(boolean isenabled)
	{
		mEnabled=isenabled;
	}
	public boolean isEnabled()
	{
		return mEnabled;
	}
	
}
