/*
 * Builds Menuitem trees for the app's menus and lists from XML DOM nodes, a stored XML string,
 * lookup rows and database rows. Public Get* methods wrap private builders. GetMenu and
 * GetMenu(Node) go through CreateMenuItems and GetNodeFields. GetListItems goes through
 * CreateListItems, which applies settings, badges and column styles via AddBadge, AddBadges,
 * GetColumns and GetMainAttributes. The GPS list variant measures each item's distance with gps2m
 * and marks it in range by radius, by an emulator check, or by a temporary unlock recorded by
 * unlockGPS under the key later read through fieldid. Builders fill a Menuitem passed in, and the
 * public wrappers turn most failures into a null result.
 */
package com.rendatec.imobs.core.data;

import android.content.ContentValues;
import android.os.Build;

import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBScreen;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One shared instance comes from GetInstance, so its fieldid and unlock map are shared by every
 * caller, while menuxml and geoDistance are static and shared regardless.
 */
public class Menudata {
    /**
     * Created lazily on the first GetInstance call and not replaced afterwards.
     */
    private static Menudata _menudata;
    /**
     * Menu XML read by GetMenu(); setMenu replaces it for every later call.
     */
    private static String menuxml = "<menu><menuitem id=\"1\" name=\"DCEM\"><menuitem id=\"2\" name=\"DCEM SMR\"></menuitem><menuitem id=\"3\" name=\"DCEM STATUS\"></menuitem></menuitem><menuitem id=\"4\" name=\"Access\"><menuitem id=\"2\" name=\"Access Request\"></menuitem><menuitem id=\"3\" name=\"Access STATUS\"></menuitem></menuitem><menuitem id=\"5\" name=\"BTS\"></menuitem></menu>";
    /**
     * Default in-range radius in metres for the GPS list, used when the parent node has no
     * positive "distance" attribute.
     */
    private static int geoDistance = 300;

    /**
     * Private so that instances come only from GetInstance.
     */
    private Menudata() {
    }

    /**
     * Parses a badge XML string and hands the root element to AddBadges, so the root's badge, col,
     * main and onbefore children configure the given item. Any parse or processing error is
     * printed and swallowed. The item's badge and column lists are replaced only if AddBadges runs
     * to its end.
     */
    private void AddBadge(Menuitem item, String badge) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(badge));
            Document doc = db.parse(is);
            Node firstChild = doc.getDocumentElement();
            AddBadges(item, firstChild);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one badge element into a BadgeAttr and appends it to the caller's list. Missing
     * attributes fall back to position TR, white stroke and 2dp stroke width. Font colour is set
     * only when non-empty, so an empty fcolor keeps BadgeAttr's own default. AddBadges repeats
     * these same defaults inline, so a change here must be mirrored there.
     */
    private void AddBadge(Node node, ArrayList<BadgeAttr> badgeLists) {
        NamedNodeMap curAttr = node.getAttributes();
        String position = "TR";
        if (curAttr.getNamedItem("pos") != null) {
            position = curAttr.getNamedItem("pos").getNodeValue();
        }
        String color = "#FF0000"; // red
        if (curAttr.getNamedItem("color") != null) {
            color = curAttr.getNamedItem("color").getNodeValue();
        }
        String cnt = "";
        if (curAttr.getNamedItem("cnt") != null) {
            cnt = curAttr.getNamedItem("cnt").getNodeValue();
        }

        String strokeColor = "#FFFFFF";
        if (curAttr.getNamedItem("scolor") != null) {
            strokeColor = curAttr.getNamedItem("scolor").getNodeValue();
        }
        String strokeWidth = "2dp";
        if (curAttr.getNamedItem("swidth") != null) {
            strokeWidth = curAttr.getNamedItem("swidth").getNodeValue();
        }
        String fontColor = "";

        if (curAttr.getNamedItem("fcolor") != null) {
            fontColor = curAttr.getNamedItem("fcolor").getNodeValue();
        }
        BadgeAttr _badgeAttr = new BadgeAttr(color, cnt, position);
        _badgeAttr.setStrokeColor(strokeColor);
        _badgeAttr.setStrokeWidth(strokeWidth);
        if (fontColor.length() > 0)
            _badgeAttr.setFontColor(fontColor);
        badgeLists.add(_badgeAttr);
    }

    /**
     * Applies a settings-style node to a menu: col children become search columns, main sets font
     * attributes, onbefore sets the menu's text, and badge children become badges with the same
     * defaults as AddBadge(Node, ...). Both lists are assigned at the end, replacing earlier ones,
     * so a node without badge or col children leaves the menu with empty lists. Other child names,
     * including text nodes, are ignored.
     */
    private void AddBadges(Menuitem menu, Node currentNode) {
        ArrayList<BadgeAttr> _badgeLists = new ArrayList<BadgeAttr>();
        ArrayList<SearchColumn> _searchColumn = new ArrayList<SearchColumn>();

        Node currentnode;
        NamedNodeMap curAttr = null;

        NodeList menulist = currentNode.getChildNodes();
        for (int i = 0; i < menulist.getLength(); i++) {
            currentnode = menulist.item(i);
            if (currentnode.getNodeName().equalsIgnoreCase("col")) {
                _searchColumn.add(GetColumns(currentnode));
            }
            if (currentnode.getNodeName().equalsIgnoreCase("main")) {
                GetMainAttributes(menu, currentnode);
            }
            if (currentnode.getNodeName().equalsIgnoreCase("onbefore")) {
                // Takes the element's text content, not an attribute; CreateListItems copies this
                // value onto the items that follow the settings node.
                menu.setOnBefore(currentnode.getTextContent());
            }

            if (currentnode.getNodeName().equalsIgnoreCase("badge")) {
                curAttr = currentnode.getAttributes();
                String position = "TR";
                if (curAttr.getNamedItem("pos") != null) {
                    position = curAttr.getNamedItem("pos").getNodeValue();
                }
                String color = "#FF0000"; // red
                if (curAttr.getNamedItem("color") != null) {
                    color = curAttr.getNamedItem("color").getNodeValue();
                }
                String cnt = "";
                if (curAttr.getNamedItem("cnt") != null) {
                    cnt = curAttr.getNamedItem("cnt").getNodeValue();
                }

                String strokeColor = "#FFFFFF";
                if (curAttr.getNamedItem("scolor") != null) {
                    strokeColor = curAttr.getNamedItem("scolor").getNodeValue();
                }
                String strokeWidth = "2dp";
                if (curAttr.getNamedItem("swidth") != null) {
                    strokeWidth = curAttr.getNamedItem("swidth").getNodeValue();
                }
                String fontColor = "";

                if (curAttr.getNamedItem("fcolor") != null) {
                    fontColor = curAttr.getNamedItem("fcolor").getNodeValue();
                }
                BadgeAttr _badgeAttr = new BadgeAttr(color, cnt, position);
                _badgeAttr.setStrokeColor(strokeColor);
                _badgeAttr.setStrokeWidth(strokeWidth);
                if (fontColor.length() > 0)
                    _badgeAttr.setFontColor(fontColor);
                _badgeLists.add(_badgeAttr);
            }
        }
        menu.setmBadgeList(_badgeLists);
        menu.setmSearchColumn(_searchColumn);
    }

    /**
     * Builds the GPS-aware list under menu from currentNode's children. Only elements carrying a
     * "lat" attribute become list items; an element with id "0" is kept aside as the placeholder
     * shown when nothing else is inserted. Recently closed items are skipped, and items outside
     * the radius stay listed but not in range. filterAttr must be non-null (an empty string
     * disables filtering), and every element needs an id attribute; the exceptions otherwise
     * thrown are caught by GetListItems.
     */
    private void CreateListItems(HashMap<String, Date> closedLookup, Node currentNode, Menuitem menu, double userLat, double userLong, String filterAttr, String filterValue, String badge) {
        Node currentnode;
        Menuitem subitem;
        NamedNodeMap curAttr = null;
        Menuitem emptyItem = null;
        NodeList menulist = currentNode.getChildNodes();

        double distanceGPS = geoDistance;

        NamedNodeMap childnodeattr = currentNode.getAttributes();
        if (childnodeattr.getLength() > 0 && childnodeattr.getNamedItem("distance") != null) {
            String strDistanceGPS = childnodeattr.getNamedItem("distance").getNodeValue();
            if (strDistanceGPS != null && strDistanceGPS.length() > 0) {
                // A parent "distance" attribute overrides the default radius, e.g. "150" gives 150
                // m, while "0" or a negative value falls back to 300. A non-numeric value throws
                // NumberFormatException, which GetListItems turns into a null result.
                distanceGPS = Double.valueOf(strDistanceGPS);
                if (distanceGPS <= 0) {
                    distanceGPS = geoDistance;
                }

            }
        }
        // On an emulator build every geolocated item is treated as in range, whatever its
        // distance.
        boolean isEmulator = "sdk".equals(android.os.Build.PRODUCT);

        // The unlock is looked up by the current fieldid, so setFieldid must be called with the
        // same id that unlockGPS received as lookupid before the list is built.
        UnlockGPSItem unlockItem = unlockedItem.get(fieldid);
        if (unlockItem != null) {
            // Difference in milliseconds: an unlock made 11 minutes ago gives 660000, above the
            // 600000 limit, so it is ignored for this build.
            long diff = new Date().getTime() - unlockItem.updatedtime.getTime();
            if (diff > 1000 * 60 * 10)  // an unlock expires after 10 min
            {
                unlockItem = null;
            }
        }

        // The badge string is applied before the loop, so a settings child processed later
        // replaces the badge and column lists it set.
        if (badge != null && badge.length() > 0)
            AddBadge(menu, badge);

        for (int i = 0; i < menulist.getLength(); i++) {
            subitem = new Menuitem();
            currentnode = menulist.item(i);
            short nodeType = currentnode.getNodeType();
            // Inherited onbefore is copied before the node is examined, so only items after a
            // settings node receive the value that node sets; an item's own onbefore attribute
            // overrides it further down.
            if (menu.getOnBefore() != null && menu.getOnBefore().length() > 0)
                subitem.setOnBefore(menu.getOnBefore());
            if (currentnode.getNodeName().equalsIgnoreCase("settings"))
                AddBadges(menu, currentnode);
            else {
                if (nodeType == Node.ELEMENT_NODE) {
                    curAttr = currentnode.getAttributes();
                    // Every attribute is copied into the item's attribute map, even for items
                    // later skipped. A non-empty nscreens value is split on commas, e.g. "3,7"
                    // becomes {"3","7"}.
                    for (int x = 0; x < curAttr.getLength(); x++) {
                        subitem.getAttrHashMap().put(curAttr.item(x).getNodeName(), curAttr.item(x).getNodeValue());
                        if (curAttr.item(x).getNodeName().equals("nscreens")) {
                            String nscreens = curAttr.item(x).getNodeValue();
                            if (nscreens.length() > 0) {
                                subitem.setmScreenIds(nscreens.split(","));
                            }
                        }
                    }
                    // When several id "0" elements exist, the last one in document order becomes
                    // the placeholder.
                    if (curAttr.getNamedItem("id").getNodeValue().equals("0")) {
                        emptyItem = new Menuitem();
                        emptyItem.setId(curAttr.getNamedItem("id").getNodeValue());
                        emptyItem.setName(curAttr.getNamedItem("name").getNodeValue());
                    } else if (curAttr.getNamedItem("lat") != null) {
                        String uidValue = curAttr.getNamedItem("id").getNodeValue();
                        if (curAttr.getNamedItem("uid") != null) {
                            uidValue = curAttr.getNamedItem("uid").getNodeValue();
                        }
                        // Closed items are keyed by uid when present, otherwise by id. Hours come
                        // from integer division: closed 23 h 59 min ago gives 23, so the item is
                        // skipped. At 24 h or more the entry is removed from the caller's map and
                        // the item is listed again.
                        if (closedLookup != null && closedLookup.containsKey(uidValue)) {
                            Date closedDate = closedLookup.get(uidValue);
                            long diff = new Date().getTime() - closedDate.getTime();
                            long diffHours = diff / (60 * 60 * 1000);
                            if (diffHours < 24) {
                                continue;
                            } else
                                closedLookup.remove(uidValue);
                        }
                        // Unparsable coordinates become 0 through GetDoubleValue; a missing "long"
                        // attribute throws instead.
                        double lat = GetDoubleValue(curAttr.getNamedItem("lat").getNodeValue());
                        double lng = GetDoubleValue(curAttr.getNamedItem("long").getNodeValue());
                        double distance = gps2m(userLat, userLong, lat, lng);
                        subitem.setMdistance(distance);
                        subitem.setMlat(lat);
                        subitem.setMlong(lng);
                        subitem.setId(curAttr.getNamedItem("id").getNodeValue());
                        // In range when strictly nearer than the radius, e.g. 299.9 m with the
                        // default 300. Otherwise only an unexpired unlock naming this same item id
                        // puts it in range.
                        if (distance < distanceGPS || isEmulator)
                            subitem.setInRange(true);
                        else {
                            if (unlockItem != null) {
                                if (unlockItem.itemid.equals(subitem.getId()))
                                    subitem.setInRange(true);
                            }
                        }
                        String name = curAttr.getNamedItem("name").getNodeValue();
                        // In debug mode the raw distance in metres is appended to the visible
                        // name.
                        if (imobiClient.isdebug) {
                            name += "(" + distance + ")" + "";
                        }
                        subitem.setName(name);

                        subitem.setId(curAttr.getNamedItem("id").getNodeValue());
                        if (curAttr.getNamedItem("title") != null)
                            subitem.setCaption(curAttr.getNamedItem("title").getNodeValue());
                        if (curAttr.getNamedItem("command") != null)
                            subitem.setCommand(curAttr.getNamedItem("command").getNodeValue());
                        if (curAttr.getNamedItem("field") != null)
                            subitem.setFieldid(curAttr.getNamedItem("field").getNodeValue());
                        if (curAttr.getNamedItem("searchtype") != null)
                            subitem.setSearchtype(curAttr.getNamedItem("searchtype").getNodeValue());
                        if (curAttr.getNamedItem("nscreen") != null)
                            subitem.setNavigateScreen(curAttr.getNamedItem("nscreen").getNodeValue());
                        if (curAttr.getNamedItem("style") != null)
                            subitem.setMenuStyle(curAttr.getNamedItem("style").getNodeValue());
                        if (curAttr.getNamedItem("img") != null)
                            subitem.setImageName(curAttr.getNamedItem("img").getNodeValue());
                        if (curAttr.getNamedItem("onbefore") != null)
                            subitem.setOnBefore(curAttr.getNamedItem("onbefore").getNodeValue());
                        // Items lacking filterAttr pass the filter; items having it must match
                        // filterValue ignoring case. Filtered-out items are not inserted, although
                        // their distance was already computed.
                        if (filterAttr.length() > 0) {
                            if (curAttr.getNamedItem(filterAttr) != null) {
                                if (!curAttr.getNamedItem(filterAttr).getNodeValue().equalsIgnoreCase(filterValue))
                                    continue;
                            }
                        }
                        menu.InsertMenuItem(subitem);
                    }
                }
            }
        }
        // When get_menuitem() is still null, the placeholder is inserted so the list shows one
        // entry: the id "0" element from the XML if there was one, else a generic "No items"
        // entry.
        if (menu.get_menuitem() == null) {
            if (emptyItem == null) {
                emptyItem = new Menuitem();
                emptyItem.setId("0");
                emptyItem.setName("----No items----");
            }
            menu.InsertMenuItem(emptyItem);
        }
    }

    /**
     * Same list building as the GPS variant without distance or range. Every element child is
     * eligible, not only those with lat. The closed check runs before the id "0" test, so a
     * recently closed placeholder element is also dropped. A uid attribute counts only when
     * non-empty. An item's own onbefore attribute is not applied, though it still lands in the
     * attribute map.
     */
    private void CreateListItems(HashMap<String, Date> closedLookup, Node currentNode, Menuitem menu, String filterAttr, String filterValue, String badge) {
        Node currentnode;
        Menuitem subitem;
        NamedNodeMap curAttr = null;
        NodeList menulist = currentNode.getChildNodes();
        Menuitem emptyItem = null;

        if (badge != null && badge.length() > 0)
            AddBadge(menu, badge);
        for (int i = 0; i < menulist.getLength(); i++) {
            subitem = new Menuitem();
            currentnode = menulist.item(i);
            short nodeType = currentnode.getNodeType();
            if (menu.getOnBefore() != null && menu.getOnBefore().length() > 0)
                subitem.setOnBefore(menu.getOnBefore());
            if (currentnode.getNodeName().equalsIgnoreCase("settings"))
                AddBadges(menu, currentnode);
            else {
                if (nodeType == Node.ELEMENT_NODE) {
                    curAttr = currentnode.getAttributes();
                    for (int x = 0; x < curAttr.getLength(); x++) {
                        subitem.getAttrHashMap().put(curAttr.item(x).getNodeName(), curAttr.item(x).getNodeValue());
                        if (curAttr.item(x).getNodeName().equals("nscreens")) {
                            String nscreens = curAttr.item(x).getNodeValue();
                            if (nscreens.length() > 0) {
                                subitem.setmScreenIds(nscreens.split(","));
                            }
                        }
                    }
                    String uidValue = curAttr.getNamedItem("id").getNodeValue();
                    if (curAttr.getNamedItem("uid") != null && curAttr.getNamedItem("uid").getNodeValue().length() > 0) {
                        uidValue = curAttr.getNamedItem("uid").getNodeValue();
                    }
                    // Same 24-hour rule as the GPS variant, keyed by the non-empty uid or else id.
                    if (closedLookup != null && closedLookup.containsKey(uidValue)) {
                        Date closedDate = closedLookup.get(uidValue);
                        long diff = new Date().getTime() - closedDate.getTime();
                        long diffHours = diff / (60 * 60 * 1000);
                        if (diffHours < 24) {
                            continue;
                        } else
                            closedLookup.remove(uidValue);
                    }
                    if (curAttr.getNamedItem("id").getNodeValue().equals("0")) {
                        emptyItem = new Menuitem();
                        emptyItem.setId(curAttr.getNamedItem("id").getNodeValue());
                        emptyItem.setName(curAttr.getNamedItem("name").getNodeValue());
                    } else {
                        subitem.setName(curAttr.getNamedItem("name").getNodeValue());
                        subitem.setId(curAttr.getNamedItem("id").getNodeValue());
                        if (curAttr.getNamedItem("title") != null)
                            subitem.setCaption(curAttr.getNamedItem("title").getNodeValue());
                        if (curAttr.getNamedItem("command") != null)
                            subitem.setCommand(curAttr.getNamedItem("command").getNodeValue());
                        if (curAttr.getNamedItem("field") != null) {
                            subitem.setFieldid(curAttr.getNamedItem("field").getNodeValue());
                            subitem.setFieldid(curAttr.getNamedItem("field").getNodeValue());
                        }
                        if (curAttr.getNamedItem("searchtype") != null)
                            subitem.setSearchtype(curAttr.getNamedItem("searchtype").getNodeValue());
                        if (curAttr.getNamedItem("nscreen") != null)
                            subitem.setNavigateScreen(curAttr.getNamedItem("nscreen").getNodeValue());

                        if (curAttr.getNamedItem("searchtype") != null)
                            subitem.setSearchtype(curAttr.getNamedItem("searchtype").getNodeValue());
                        if (curAttr.getNamedItem("nscreen") != null)
                            subitem.setNavigateScreen(curAttr.getNamedItem("nscreen").getNodeValue());

                        if (curAttr.getNamedItem("style") != null)
                            subitem.setMenuStyle(curAttr.getNamedItem("style").getNodeValue());

                        if (curAttr.getNamedItem("img") != null)
                            subitem.setImageName(curAttr.getNamedItem("img").getNodeValue());

                        if (filterAttr.length() > 0) {
                            if (curAttr.getNamedItem(filterAttr) != null) {
                                if (!curAttr.getNamedItem(filterAttr).getNodeValue().equalsIgnoreCase(filterValue))
                                    continue;
                            }
                        }
                        menu.InsertMenuItem(subitem);
                    }
                }
            }
        }
        if (menu.get_menuitem() == null) {
            if (emptyItem == null) {
                emptyItem = new Menuitem();
                emptyItem.setId("0");
                emptyItem.setName("----No items----");
            }
            menu.InsertMenuItem(emptyItem);
        }
    }

    /**
     * Builds message entries from lookups, walking the list from the end so the last lookup
     * becomes the first item. Each entry gets searchtype and command "message", its subtitle from
     * the MESSAGE attribute and its date from CREATEDDATE. A lookup with id "0" is held back and
     * inserted only when get_menuitem() is null; if several have id "0", the earliest in the list
     * wins because it is visited last.
     */
    private void CreateMenuItems(List<Lookup> lookupdata, Menuitem menu) {
        Lookup lookup;
        Menuitem subitem;
        Menuitem emptyItem = null;

        for (int i = lookupdata.size() - 1; i >= 0; i--) {
            lookup = lookupdata.get(i);
            subitem = new Menuitem();
            subitem.setName(lookup.getName());
            subitem.setId(lookup.getId());
            subitem.setHasread(lookup.getHasRead());
            subitem.setSearchtype("message");
            subitem.setSubTitle(lookup.getattributes().get("MESSAGE"));
            subitem.setCommand("message");
            subitem.setmDate(lookup.getattributes().get("CREATEDDATE"));
            if (subitem.getId().equals("0")) {
                emptyItem = subitem;
            } else
                menu.InsertMenuItem(subitem);
        }
        if (menu.get_menuitem() == null) {
            if (emptyItem == null) {
                emptyItem = new Menuitem();
                emptyItem.setId("0");
                emptyItem.setName("----No items----");
            }
            menu.InsertMenuItem(emptyItem);
        }
    }

    /**
     * Builds navigation entries from element children of currentNode. An "item" wrapper is
     * replaced by its first child node, which therefore must be the element itself, since a
     * leading whitespace text node has no attributes. name and id are required. fsize and fcolor
     * fall back to the parent menu's values, so GetMenu(Node) sets those on the parent before
     * calling here. Fields and badges inside each entry are read by GetNodeFields.
     */
    private void CreateMenuItems(Node currentNode, Menuitem menu) {
        Node currentnode;
        Menuitem subitem;
        NamedNodeMap curAttr = null;

        NodeList menulist = currentNode.getChildNodes();

        for (int i = 0; i < menulist.getLength(); i++) {
            currentnode = menulist.item(i);
            if (currentnode.getNodeType() == Node.ELEMENT_NODE) {
                if (currentnode.getNodeName().equals("item")) {
                    currentnode = currentnode.getChildNodes().item(0);
                }
                subitem = new Menuitem();
                curAttr = currentnode.getAttributes();

                subitem.setName(curAttr.getNamedItem("name").getNodeValue());
                subitem.setId(curAttr.getNamedItem("id").getNodeValue());
                if (curAttr.getNamedItem("title") != null)
                    subitem.setCaption(curAttr.getNamedItem("title").getNodeValue());
                if (curAttr.getNamedItem("command") != null)
                    subitem.setCommand(curAttr.getNamedItem("command").getNodeValue());
                if (curAttr.getNamedItem("field") != null)
                    subitem.setFieldid(curAttr.getNamedItem("field").getNodeValue());
                if (curAttr.getNamedItem("searchtype") != null)
                    subitem.setSearchtype(curAttr.getNamedItem("searchtype").getNodeValue());
                if (curAttr.getNamedItem("nscreen") != null)
                    subitem.setNavigateScreen(curAttr.getNamedItem("nscreen").getNodeValue());
                if (curAttr.getNamedItem("img") != null)
                    subitem.setImageName(curAttr.getNamedItem("img").getNodeValue());
                // fsize must be a plain integer: "14" gives 14, while "14sp" throws
                // NumberFormatException.
                subitem.setFontsize(curAttr.getNamedItem("fsize") != null ? Integer.parseInt(curAttr.getNamedItem("fsize").getNodeValue()) : menu.getFontsize());
                subitem.setFontColor(curAttr.getNamedItem("fcolor") != null ? curAttr.getNamedItem("fcolor").getNodeValue() : menu.getFontColor());

                if (curAttr.getNamedItem("extracommand") != null)
                    subitem.setmExtraCommands(curAttr.getNamedItem("extracommand").getNodeValue());
                if (curAttr.getNamedItem("subtitle") != null)
                    subitem.setSubTitle(curAttr.getNamedItem("subtitle").getNodeValue());
                if (curAttr.getNamedItem("search") != null)
                    subitem.setHasSearch(curAttr.getNamedItem("search").getNodeValue());
                if (curAttr.getNamedItem("online") != null)
                    subitem.setOnline(curAttr.getNamedItem("online").getNodeValue());
                if (curAttr.getNamedItem("style") != null)
                    subitem.setMenuStyle(curAttr.getNamedItem("style").getNodeValue());
                if (curAttr.getNamedItem("onbefore") != null)
                    subitem.setOnBefore(curAttr.getNamedItem("onbefore").getNodeValue());
                GetNodeFields(currentnode, subitem);
                menu.InsertMenuItem(subitem);
            }
        }
    }

    /**
     * Builds one search column style from a col element; absent attributes leave the SearchColumn
     * defaults, and fsize is kept as text.
     */
    private SearchColumn GetColumns(Node node) {
        SearchColumn column = new SearchColumn();
        NamedNodeMap curAttr = node.getAttributes();

        if (curAttr.getNamedItem("color") != null)
            column.setColor(curAttr.getNamedItem("color").getNodeValue());
        if (curAttr.getNamedItem("fstyle") != null)
            column.setFontStyle(curAttr.getNamedItem("fstyle").getNodeValue());
        if (curAttr.getNamedItem("fsize") != null)
            column.setFontSize(curAttr.getNamedItem("fsize").getNodeValue());
        if (curAttr.getNamedItem("text") != null)
            column.setText(curAttr.getNamedItem("text").getNodeValue());

        return column;
    }

    /**
     * Returns 0 for null or unparsable input instead of throwing, e.g. "12.5" gives 12.5 and "abc"
     * gives 0.
     */
    private double GetDoubleValue(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static Menudata GetInstance() {
        if (_menudata == null)
            _menudata = new Menudata();
        return _menudata;
    }

    /**
     * Copies a main element's colour, font style and font size (kept as text) onto the menu;
     * absent attributes leave the menu's existing values.
     */
    private void GetMainAttributes(Menuitem menu, Node node) {
        NamedNodeMap curAttr = node.getAttributes();

        if (curAttr.getNamedItem("color") != null)
            menu.setFontColor(curAttr.getNamedItem("color").getNodeValue());
        if (curAttr.getNamedItem("fstyle") != null)
            menu.setFontstyle(curAttr.getNamedItem("fstyle").getNodeValue());
        if (curAttr.getNamedItem("fsize") != null)
            menu.setStrFontSize(curAttr.getNamedItem("fsize").getNodeValue());
    }

    /**
     * Reads child elements of a menu entry. Badge children become the entry's badge list. Other
     * children with a value attribute become FieldInfo entries in its field map keyed by id, so a
     * repeated id keeps the last one. The badge list is replaced only when the node has children,
     * and then it is set even if empty.
     */
    private void GetNodeFields(Node node, Menuitem item) {
        Node currentField;
        NamedNodeMap attrNames;
        NodeList fieldChildList = node.getChildNodes();
        if (fieldChildList.getLength() > 0) {
            ArrayList<BadgeAttr> _badgeLists = new ArrayList<BadgeAttr>();
            for (int j = 0; j < fieldChildList.getLength(); j++) {
                currentField = fieldChildList.item(j);
                if (currentField.getNodeName().equalsIgnoreCase("badge"))
                    AddBadge(currentField, _badgeLists);
                else {
                    // Every non-badge child must carry an id; children without a value attribute
                    // are skipped.
                    attrNames = currentField.getAttributes();
                    if (attrNames == null || attrNames.getNamedItem("value") == null)
                        continue;
                    FieldInfo fieldinfo = new FieldInfo();
                    fieldinfo.setmFieldId(attrNames.getNamedItem("id").getNodeValue());
                    fieldinfo.setmFieldValue(attrNames.getNamedItem("value").getNodeValue());
                    if (attrNames.getNamedItem("type") != null)
                        fieldinfo.setMfieldType(attrNames.getNamedItem("type").getNodeValue());
                    HashMap<String, FieldInfo> fieldHashMap = item.getFieldHashMap();
                    fieldHashMap.put(fieldinfo.getmFieldId(), fieldinfo);
                }
            }
            item.setmBadgeList(_badgeLists);
        }
    }

    /**
     * Great-circle distance in metres by the spherical law of cosines. Each coordinate is divided
     * by degrees per radian, and the cosine of the central angle is the dot product of the two
     * unit vectors. Its arccosine times the earth radius gives the arc. Math.min caps the cosine
     * at 1 so rounding on identical points cannot make acos return NaN; identical points give 0.
     * Two points 0.001° of latitude apart on one meridian give 0.001/57.294 × 6366000 ≈ 111 m.
     */
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double lati1 = lat_a;
        double long1 = lng_a;
        double lati2 = lat_b;
        double long2 = lng_b;
        double r_earth = 6366000.000;
        lati1 = lat_a / 57.294002532958984;
        long1 = lng_a / 57.294002532958984;
        lati2 = lat_b / 57.294002532958984;
        long2 = lng_b / 57.294002532958984;
        double m = Math.acos(Math.min(1.0, Math.cos(lati1) * Math.cos(long1) * Math.cos(lati2) * Math.cos(long2) + Math.cos(lati1) * Math.sin(long1) * Math.cos(lati2) * Math.sin(long2) + Math.sin(lati1) * Math.sin(lati2))) * r_earth;
        return m;
    }

    /**
     * Replaces the static menu XML for all later GetMenu() calls; the string is not parsed until
     * then.
     */
    public static void setMenu(String encoded) {
        menuxml = encoded;
    }

    /**
     * Returns a new Menuitem. When the row list is null it holds one "Search" entry with id "0";
     * otherwise no children are added here. Any exception gives null.
     */
    public Menuitem GetDBListItems(List<ContentValues> cursor) {
        try {
            Menuitem similarMenu = new Menuitem();
            Menuitem item;
            if (cursor == null) {
                ArrayList<Menuitem> _menu = new ArrayList<Menuitem>();
                item = new Menuitem();
                item.setId("0");
                item.setName("Search");

                _menu.add(item);
                similarMenu.set_menuitem(_menu);
            }
            return similarMenu;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the GPS list and then sorts it by distance; any exception while building, such as a
     * bad attribute, yields null rather than a partial list.
     */
    public Menuitem GetListItems(HashMap<String, Date> closedLookup, Node node, double userLat, double userLong, String filterAttr, String filterValue, String badge) {
        try {
            Menuitem similarMenu = new Menuitem();
            CreateListItems(closedLookup, node, similarMenu, userLat, userLong, filterAttr, filterValue, badge);
            // Orders items by distance in whole metres. Each distance is rounded down, so
            // 120.7 and 120.2 count as equal. Collections.sort is stable, so such ties
            // keep their insertion order.
            Comparator<Menuitem> comparator = new Comparator<Menuitem>() {
                @Override
                public int compare(Menuitem menuitem1, Menuitem menuitem2) {
                    return Double.compare(Math.floor(menuitem1.getMdistance()), Math.floor(menuitem2.getMdistance()));
                }
            };
            if (similarMenu.get_menuitem() != null)
                Collections.sort(similarMenu.get_menuitem(), comparator);
            return similarMenu;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the list without distances and without sorting, so items keep document order; any
     * exception yields null.
     */
    public Menuitem GetListItems(HashMap<String, Date> closedLookup, Node node, String filterAttr, String filterValue, String badge) {
        try {
            Menuitem similarMenu = new Menuitem();
            CreateListItems(closedLookup, node, similarMenu, filterAttr, filterValue, badge);
            return similarMenu;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one child per row of DBScreen's lookup detail query, reading the idValue, textvalue,
     * lat and long columns; children keep query order. Any exception gives null.
     */
    public Menuitem GetLookupDetails(String id) {
        try {
            Menuitem item = new Menuitem();

            List<ContentValues> cursor = DBScreen.GetInstance(null).GetLookupDetails(id);
            for (int i = 0; i < cursor.size(); i++) {
                ContentValues cv = cursor.get(i);
                Menuitem _item = new Menuitem();
                _item.setId(cv.getAsString("idValue"));
                _item.setName(cv.getAsString("textvalue"));
                _item.setMlat(cv.getAsDouble("lat"));
                _item.setMlong(cv.getAsDouble("long"));

                item.InsertMenuItem(_item);
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses menuxml and builds the top-level menu from the root element's children. Parse errors
     * are logged and give null. Runtime errors from CreateMenuItems, such as a missing name
     * attribute, are not caught here.
     */
    public Menuitem GetMenu() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(menuxml));
            Document doc = db.parse(is);
            Node firstChild = doc.getDocumentElement();
            Menuitem menu = new Menuitem();
            CreateMenuItems(firstChild, menu);
            return menu;
        } catch (ParserConfigurationException e) {
            Logger.Log(e);
            return null;
        } catch (SAXException e) {
            Logger.Log(e);
            return null;
        } catch (IOException e) {
            Logger.Log(e);
            return null;
        }
    }

    /**
     * Applies the root node's settings first, then builds the children so they can inherit fsize
     * and fcolor. colwidth and fsize must be integers; any exception yields null.
     */
    public Menuitem GetMenu(Node node) {
        try {
            Menuitem menu = new Menuitem();
            NamedNodeMap curAttr = node.getAttributes();
            if (curAttr.getNamedItem("style") != null)
                menu.setMenuStyle(curAttr.getNamedItem("style").getNodeValue());
            if (curAttr.getNamedItem("colwidth") != null)
                menu.setGridcolwidth(Integer.parseInt(curAttr.getNamedItem("colwidth").getNodeValue()));
            if (curAttr.getNamedItem("fsize") != null)
                menu.setFontsize(Integer.parseInt(curAttr.getNamedItem("fsize").getNodeValue()));
            if (curAttr.getNamedItem("fcolor") != null) {
                menu.setFontColor(curAttr.getNamedItem("fcolor").getNodeValue());
            }
            if (curAttr.getNamedItem("title") != null)
                menu.setCaption(curAttr.getNamedItem("title").getNodeValue());
            if (curAttr.getNamedItem("extracmd") != null)
                menu.setmExtraCommands(curAttr.getNamedItem("extracmd").getNodeValue());
            CreateMenuItems(node, menu);
            return menu;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds message entries; any exception, for example from a null list, yields null.
     */
    public Menuitem GetMessageItems(List<Lookup> lookupdata) {
        try {
            Menuitem menu = new Menuitem();
            CreateMenuItems(lookupdata, menu);
            return menu;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read by CreateListItems to pick the active GPS unlock.
     */
    public String getFieldid() {
        return fieldid;
    }

    public void setFieldid(String _fieldid) {
        fieldid = _fieldid;
    }

    /**
     * Key of the lookup whose list is being built; it stays null until setFieldid is called.
     */
    private String fieldid;

    /**
     * Records a temporary unlock that puts one item in range even beyond the GPS radius. Only one
     * unlock is kept per lookup, so a later call for the same lookupid replaces the earlier one.
     * The timestamp starts the 10-minute window checked in CreateListItems.
     */
    public void unlockGPS(String lookupid, String lookupItemid) {
        UnlockGPSItem unlcokedItem = new UnlockGPSItem();
        unlcokedItem.setItemid(lookupItemid);
        unlcokedItem.setLookupid(lookupid);
        unlcokedItem.setUpdatedtime(new Date());
        unlockedItem.put(lookupid, unlcokedItem);
    }

    /**
     * Unlocks keyed by lookup id; expired entries are ignored when read but stay in the map.
     */
    private HashMap<String, UnlockGPSItem> unlockedItem = new HashMap<String, UnlockGPSItem>();

    /**
     * Inner class holding one unlock: the item id, the lookup id and the time it was made.
     * CreateListItems reads its fields directly.
     */
    public class UnlockGPSItem {
        private String itemid;
        private String lookupid;
        private Date updatedtime;

        public String getItemid() {
            return itemid;
        }

        public String getLookupid() {
            return lookupid;
        }

        public Date getUpdatedtime() {
            return updatedtime;
        }

        public void setItemid(String itemid) {
            this.itemid = itemid;
        }

        public void setLookupid(String lookupid) {
            this.lookupid = lookupid;
        }

        public void setUpdatedtime(Date updatedtime) {
            this.updatedtime = updatedtime;
        }
    }
}
