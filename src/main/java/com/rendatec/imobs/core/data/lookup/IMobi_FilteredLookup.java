/*
 * Overrides applySettings to build lookup settings from a filter XML string and cache them per
 * search value. The root's id attribute, when present, replaces settings.mfieldid. Every element
 * child not named "settings" becomes a Lookup through updateLookup, keyed by its id and name, and
 * all of its attributes are copied into that Lookup's attribute map. The settings are then saved
 * to a file named after the field id and search value. A parse or attribute failure is logged, and
 * nothing is saved.
 */
package com.rendatec.imobs.core.data.lookup;

import android.content.Context;

import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupSettings;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IMobi_FilteredLookup extends IMobi_lookup {
    public IMobi_FilteredLookup(Context context, LookupSettings lookupSettings) {
        super(context, lookupSettings);
    }

    public IMobi_FilteredLookup(Context context, String pFieldId) {
        super(context, pFieldId);
    }

    @Override
    protected void applySettings(Context context, String filterData)
    {
        try {
            DocumentBuilderFactory docBuilder = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = docBuilder.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(filterData));
            Document doc = db.parse(is);
            Node node = doc.getDocumentElement();
            NamedNodeMap rootNodeAttr = node.getAttributes();
            if (rootNodeAttr.getNamedItem("id") != null)
            {
                // Set before the loop because updateLookup and both file names use the field id.
                settings.mfieldid = rootNodeAttr.getNamedItem("id").getNodeValue();
            }
            NodeList nodelist = node.getChildNodes();
            for (int i = 0; i < nodelist.getLength(); i++) {
                Node childnode = nodelist.item(i);
                // Text, whitespace and comment nodes between elements are skipped.
                if (childnode.getNodeType() == Node.ELEMENT_NODE) {
                    if (!childnode.getNodeName().equalsIgnoreCase("settings")) {

                        NamedNodeMap attr = childnode.getAttributes();
                        // A child without a name or id attribute throws here; Lookups built from
                        // earlier children stay in settings.mlookup, but the file is not saved.
                        String pLookupName = attr.getNamedItem("name").getNodeValue();
                        String pLookupId = attr.getNamedItem("id").getNodeValue();
                        Lookup lookupItem = updateLookup(settings.mlookup, settings.mfieldid, pLookupId, pLookupName);
                        // The loop copies every attribute, including name and id themselves.
                        for (int j = 0; j < attr.getLength(); j++) {
                            Node attrItem = attr.item(j);
                            lookupItem.getattributes().put(attrItem.getNodeName(), attrItem.getNodeValue());
                        }
                    }

                }

            }
            // Example: field id "12" with search value "ab" is saved as "l_12_ab" in "fl_12", so
            // each filter value gets its own cached result.
            FileManager.SaveFileToSD(context, "l_" + settings.mfieldid + "_" + settings.mSearchValue, settings, FileType.FilterLookup, "fl_" + settings.mfieldid);
        } catch (Exception ex) {
            Logger.Log(ex);
        }

    }
}
