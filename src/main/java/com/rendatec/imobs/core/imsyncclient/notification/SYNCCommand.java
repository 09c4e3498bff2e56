/*
 * Numbers the sync commands, Default as 0 and Sync as 1.
 */
package com.rendatec.imobs.core.imsyncclient.notification;

public enum SYNCCommand
{	 
	Default	(0),
	Sync (1);
	
    private final int id;
    
    SYNCCommand(int id) { this.id = id; }
    public int getValue() { return id; }
}
