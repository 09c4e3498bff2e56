/*
 * Holds one synced table's settings id, name, version and column names, set and read through plain
 * accessors.
 */
package com.rendatec.imobs.core.imsyncclient.sync;

public class SyncSettings 
{
	private int settingsId;
	private String tableName;
	private int version;
	private String[] columns;
	
	/**
	 * Returns the stored array itself, so caller changes to it show here.
	 */
	public String[] getColumns() 
	{
		return columns;
	}

	public int getSettingsId() 
	{
		return settingsId;
	}

	public String getTableName() 
	{
		return tableName;
	}

	public int getVersion() 
	{
		return version;
	}

	public void setColumns(String[] columns) 
	{
		this.columns = columns;
	}

	public void setSettingsId(int settingsId) 
	{
		this.settingsId = settingsId;
	}

	public void setTableName(String tableName) 
	{
		this.tableName = tableName;
	}

	public void setVersion(int version) 
	{
		this.version = version;
	}
}
