/*
 * Holds a name, a notification flag and two limits for one entry in the headers map of
 * GcmMsgSetting.
 */
package com.rendatec.imobs.core.data.settings;

public class GcmHeader
{
	private String name;
	/**
	 * Starts at 100 and keeps that value unless setMaxCount runs, while maxDay has no initializer
	 * and starts at 0.
	 */
	private int maxCount = 100;
	private boolean notification;
	private int maxDay;
	
	/**
	 * Reads the notification field, and setNotification is its setter even though the names
	 * differ.
	 */
	public boolean HasNotification()
	{
		return notification;
	}
	public int getMaxCount() {
		return maxCount;
	}
	public int getMaxDay() {
		return maxDay;
	}
	public String getName() {
		return name;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	public void setMaxDay(int maxDay) {
		this.maxDay = maxDay;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNotification(boolean notification) {
		this.notification = notification;
	}
	
	
}
