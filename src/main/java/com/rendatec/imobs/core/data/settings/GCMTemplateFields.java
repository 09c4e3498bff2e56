/*
 * Pairs a Source string with a Destination string. GcmTemplate keeps these in a map keyed by
 * string.
 */
package com.rendatec.imobs.core.data.settings;

public class GCMTemplateFields
{
   private String Destination;
   
   private String Source;

public String getDestination() {
	return Destination;
}

public String getSource() {
	return Source;
}

public void setDestination(String destination) {
	Destination = destination;
}

public void setSource(String source) {
	Source = source;
}
   
   
}
