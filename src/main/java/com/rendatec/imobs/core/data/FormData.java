/*
 * Parses an XML string of field elements into a map from each field's id attribute to its text,
 * once, at construction. GetValue then answers from a second, caller-supplied map when that map
 * holds the key, and from the parsed map otherwise. A parse error is logged and leaves the parsed
 * map with whatever was read before the error, or empty.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.Log.Logger;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FormData {
	/**
	 * Optional map whose entries take precedence over the parsed ones; may be null.
	 */
	private HashMap<String, String> msaveInstanceFielddataHashMap=null;
	private HashMap<String, String> mfielddataHashMap=new HashMap<String, String>();
	
	public FormData(String fieldData,HashMap<String, String> saveInstanceFielddataHashMap)
	{
		msaveInstanceFielddataHashMap=saveInstanceFielddataHashMap;
		// An empty string skips parsing, leaving the parsed map empty; fieldData must be non-null.
		if(fieldData.length()>0)
			GetFieldData(fieldData, mfielddataHashMap);
	}
	
	private void GetFieldData(String fieldData,HashMap<String, String> fieldDataHashMap)
	{
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities and external DTD loading are switched off where the parser
			// supports it, so parsing does not fetch outside content.
			setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();						
			InputSource is = new InputSource();	
				is.setCharacterStream(new StringReader(fieldData));

				Document doc = db.parse(is);					
				// Matches field elements at any depth in the document.
				NodeList dbFields = doc.getElementsByTagName("field");

				for (int i = 0; i < dbFields.getLength(); i++) {
					Node fldNode =dbFields.item(i);
					NamedNodeMap attrList = fldNode.getAttributes();
					
						// Fields without an id are skipped; for a repeated id the later element
						// overwrites the earlier one, and getTextContent includes text of nested
						// elements.
						if(attrList.getNamedItem("id")!=null)
							fieldDataHashMap.put(attrList.getNamedItem("id").getNodeValue(), fldNode.getTextContent());
				}
		} catch (Exception e) {
			Logger.Log(e);
		}
	}
	
	/**
	 * A parser that rejects a feature leaves it at its default and parsing proceeds.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value)
	{
		try {
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not recognised by this parser implementation
		}
	}
	
	/**
	 * Example: override map {a=1} and parsed map {a=0, b=2} give "1" for a, "2" for b and null for
	 * c.
	 */
	public String GetValue(String fieldId)
	{
		HashMap<String, String> fieldData=mfielddataHashMap;
		if(msaveInstanceFielddataHashMap!=null && msaveInstanceFielddataHashMap.containsKey(fieldId))
			fieldData=msaveInstanceFielddataHashMap;
		return fieldData.get(fieldId);
	}
	
}
