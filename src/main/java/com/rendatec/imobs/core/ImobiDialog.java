/*
 * Integer codes for dialog kinds; each constant has a distinct value.
 */
package com.rendatec.imobs.core;

public class ImobiDialog {
	public final static int PROGRESS = 1;
	public final static int ALERT = 2;
	public final static int AlertExit = 10;
	public final static int DATE = 5;
}
