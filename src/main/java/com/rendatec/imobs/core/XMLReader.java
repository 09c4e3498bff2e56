/*
 * Parses an XML string once in the constructor, then answers lookups and applies edits on the
 * resulting DOM. The constructor turns off external entities and external DTD loading where the
 * parser supports them. It stores the document and sets the success flag only after parsing
 * completes. On failure the error is logged, the document stays null and isSucces stays false.
 * Each lookup and SetValue checks for a null document first, and lookups by tag name use only the
 * first match.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.Log.Logger;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLReader {


	/**
	 * Example: for <r><a>1</a><a>2</a></r>, GetValue("a") returns "1"; a missing tag gives "".
	 */
	public String GetValue(String field){
		if (getDoc()!=null){
			NodeList nl = getDoc().getElementsByTagName(field);
			if (nl.getLength() > 0){
				return nl.item(0).getTextContent();
			}
		}
		return "";
		}
		
		public String GetValue(String field,String attribute){
			if (getDoc() != null){
				NodeList nl = getDoc().getElementsByTagName(field);
				if (nl.getLength() > 0){
					// Returns "" both when the attribute is absent and when the tag itself is
					// missing.
					Node nd = nl.item(0).getAttributes().getNamedItem(attribute);
					if (nd != null){
						return nd.getTextContent();
				}}
		}
			return "";
		}


		public String GetrootValue(){
			
			if (getDoc() != null){
			Node  root = getDoc().getDocumentElement();
			if (root != null){
				// getTextContent joins the text of all descendants, so text inside nested elements
				// is included.
				return root.getTextContent();
			}}
			return "";

		}
		
		
		public boolean HaveSaveData(){
			if (getDoc() != null){
			NodeList save = getDoc().getElementsByTagName("save");
			if (save.getLength() > 0){
				return true; 
			}}
			return false;
		}
		/**
		 * Updates the first matching element, or appends a new one to the document's root element.
		 * The return value is always "".
		 */
		public String SetValue(String field,String attribute,String value){
			if (getDoc() != null){
				Element   el = null;
				NodeList nl = getDoc().getElementsByTagName(field);
				if (nl.getLength() > 0){
					el = (Element) nl.item(0);
					
				}
				if (el == null){
					// New elements go under the root, so SetValue("x","k","v") on <r/> yields
					// <r><x k="v"/></r>.
					el = doc.createElement(field);
					doc.getDocumentElement().appendChild(el);
					
					}
				el.setAttribute(attribute, value);
				
				
			}

			return "";
		}
		private Document doc = null;
		public Document getDoc() {
			return doc;
		}
		public void setDoc(Document doc) {
			this.doc = doc;
		}
		
		public XMLReader(String xml){
			DocumentBuilderFactory dbFactory;
			DocumentBuilder dBuilder;

			dbFactory = DocumentBuilderFactory.newInstance();
			setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(dbFactory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(dbFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			try 
			{

				dBuilder = dbFactory.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(xml));

			    setDoc(dBuilder.parse(is));
			    setSucces(true);

			} 

			catch(Exception e) 
			{
				Logger.Log(e);
				}
			}
		
		/**
		 * An unsupported feature is skipped silently, so parsing still proceeds with the parser's
		 * defaults.
		 */
		private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value){
			try {
				factory.setFeature(feature, value);
			} catch (Exception e) {
				// feature not available in this parser implementation
			}
		}
		
		private boolean isSucces = false;
		public boolean isSucces() {
			return isSucces;
		}
		public void setSucces(boolean isSucces) {
			this.isSucces = isSucces;
		}
	}
