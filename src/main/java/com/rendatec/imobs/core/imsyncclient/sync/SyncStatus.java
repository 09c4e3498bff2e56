/*
 * Gives each sync state a fixed integer, Pending 0 through Error 5.
 */
package com.rendatec.imobs.core.imsyncclient.sync;

public enum SyncStatus 
{
	Pending (0),
	Added (1),
	Modified (2),
	Deleted (3),
	Synched (4),
	Error (5);
	
	private final int id;
	    
	private SyncStatus(int id) { this.id = id; }
	
	public int getValue() 
	{ 
		return id; 
	}
}
