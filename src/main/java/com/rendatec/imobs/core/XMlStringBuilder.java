package com.rendatec.imobs.core;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMlStringBuilder {
	static String buffer = "";
	/**
	 * Writes only the children of nd. Text and CDATA are copied as is, every element is written as
	 * an open and close tag pair with its attributes, and comments and processing instructions are
	 * left out.
	 */
	private static void GetChildInnerXml(Node nd){
		NodeList nl = nd.getChildNodes();
		
		for (int i=0;i<nl.getLength();i++){
		Node cnd = nl.item(i);
		

		if (cnd.getNodeType() == Node.TEXT_NODE || cnd.getNodeType() == Node.CDATA_SECTION_NODE)
			buffer+=cnd.getTextContent();
		else if (cnd.getNodeType() == Node.ELEMENT_NODE){
			

			 NamedNodeMap nlr = cnd.getAttributes();
			 buffer+="<"+cnd.getNodeName();
			 for (int j=0; j< nlr.getLength();j++){
				 buffer+=" " + nlr.item(j).getNodeName() + "=\"" + nlr.item(j).getNodeValue() +"\""; 
			 }
			 buffer+=">";
			 GetChildInnerXml(cnd);
			 buffer+="</"+cnd.getNodeName() + ">";

		}}

	}
	
	
	/**
	 * The shared static buffer is cleared first. For <a x="1">hi<b/></a> the result is
	 * "hi<b></b>".
	 */
	public static String GetInnerXml(Node root){
		
		buffer="";
		 GetChildInnerXml(root);
		return buffer;
	}
}
