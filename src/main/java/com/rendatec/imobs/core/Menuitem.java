/*
 * Describes one menu entry and, through its child list, a tree of entries: display text and
 * styling, an id, command and navigation target, location and distance values, field and attribute
 * maps, search columns, screen ids, script text and badges. It only stores values that callers
 * set; nothing here computes distance, range or layout. Because it implements Serializable, every
 * FieldInfo, SearchColumn and BadgeAttr held in it must be serializable too, or writing the tree
 * fails.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.data.BadgeAttr;
import com.rendatec.imobs.core.data.SearchColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Menuitem implements Serializable {

	private String name;
	private String id;
	private double mlat, mlong;
	private double mdistance;
	private String searchtype;
	/**
	 * Caption, command, menuStyle, fontColor, strFontSize and fontstyle start as empty strings and
	 * can be read without a null check. String fields without an initializer, such as name and id,
	 * start as null.
	 */
	private String caption = "";
	private String imageName;
	private boolean isInRange;
	private String command = "", menuStyle = "";
	private String navigateScreen;
	private String msubTitle;
	/**
	 * Defaults to 60 when no width is set.
	 */
	private int gridcolwidth = 60;
	private String fontColor = "";
	/**
	 * fontsize and strFontSize are separate fields; setting one does not update the other.
	 */
	private int fontsize = 0;
	private String strFontSize = "";
	private String fontstyle = "";
	private String mOnline;
	/**
	 * Null until InsertMenuItem or set_menuitem provides a list, so get_menuitem returns null for
	 * an entry with no children.
	 */
	private ArrayList<Menuitem> menuitems;
	private boolean hasread;
	/**
	 * Both maps start empty, and their getters return the live map, so callers can add entries in
	 * place; the setters replace the map entirely.
	 */
	private HashMap<String, FieldInfo> fieldHashMap = new HashMap<String, FieldInfo>();
	private HashMap<String, String> attrHashMap = new HashMap<String, String>();
	private String fieldid;
	private String mDate;
	private ArrayList<SearchColumn> mSearchColumn;
	private String[] mScreenIds;
	private String mOnBeforeScript;
	private String mExtraCommands;
	private String mHasSearch;
	private ArrayList<BadgeAttr> mBadgeList;

	/**
	 * Creates the child list on first use, then appends; duplicates are kept and order follows the
	 * calls.
	 */
	public void InsertMenuItem(Menuitem item) {
		if (menuitems == null)
			menuitems = new ArrayList<Menuitem>();
		menuitems.add(item);
	}

	public HashMap<String, String> getAttrHashMap() {
		return attrHashMap;
	}

	public String getCaption() {
		return caption;
	}

	public String getCommand() {
		return command;
	}

	public HashMap<String, FieldInfo> getFieldHashMap() {
		return fieldHashMap;
	}

	public String getFieldid() {
		return fieldid;
	}

	public String getFontColor() {
		return fontColor;
	}

	public int getFontsize() {
		return fontsize;
	}

	public String getFontstyle() {
		return fontstyle;
	}

	public int getGridcolwidth() {
		return gridcolwidth;
	}

	/**
	 * Returns a string, not a boolean; its content is whatever the caller stored through
	 * setHasSearch.
	 */
	public String getHasSearch() {
		return mHasSearch;
	}

	public boolean getHasread() {
		return hasread;
	}

	public String getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	public double getMdistance() {
		return mdistance;
	}

	public String getMenuStyle() {
		return menuStyle;
	}

	public double getMlat() {
		return mlat;
	}

	public double getMlong() {
		return mlong;
	}

	public String getName() {
		return name;
	}

	public String getNavigateScreen() {
		return navigateScreen;
	}

	public String getOnBefore() {
		return mOnBeforeScript;
	}

	public String getOnline() {
		return mOnline;
	}

	public String getSearchtype() {
		return searchtype;
	}

	public String getStrFontSize() {
		return strFontSize;
	}

	public String getSubTitle() {
		return msubTitle;
	}

	public ArrayList<Menuitem> get_menuitem() {
		return menuitems;
	}

	public ArrayList<BadgeAttr> getmBadgeList() {
		return mBadgeList;
	}

	public String getmDate() {
		return mDate;
	}

	public String getmExtraCommands() {
		return mExtraCommands;
	}

	public String[] getmScreenIds() {
		return mScreenIds;
	}

	public ArrayList<SearchColumn> getmSearchColumn() {
		return mSearchColumn;
	}

	public boolean isInRange() {
		return isInRange;
	}

	public void setAttrHashMap(HashMap<String, String> attrHashMap) {
		this.attrHashMap = attrHashMap;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setFieldHashMap(HashMap<String, FieldInfo> fieldHashMap) {
		this.fieldHashMap = fieldHashMap;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public void setFontstyle(String fontstyle) {
		this.fontstyle = fontstyle;
	}

	public void setGridcolwidth(int gridcolwidth) {
		this.gridcolwidth = gridcolwidth;
	}

	public void setHasSearch(String hasSearch) {
		this.mHasSearch = hasSearch;
	}

	public void setHasread(boolean hasread) {
		this.hasread = hasread;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setInRange(boolean isInRange) {
		this.isInRange = isInRange;
	}

	public void setMdistance(double mdistance) {
		this.mdistance = mdistance;
	}

	public void setMenuStyle(String menuStyle) {
		this.menuStyle = menuStyle;
	}

	public void setMlat(double mlat) {
		this.mlat = mlat;
	}

	public void setMlong(double mlong) {
		this.mlong = mlong;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNavigateScreen(String navigateScreen) {
		this.navigateScreen = navigateScreen;
	}

	public void setOnBefore(String onBefore) {
		this.mOnBeforeScript = onBefore;
	}

	public void setOnline(String online) {
		this.mOnline = online;
	}

	public void setSearchtype(String searchtype) {
		this.searchtype = searchtype;
	}

	public void setStrFontSize(String strFontSize) {
		this.strFontSize = strFontSize;
	}

	public void setSubTitle(String subTitle) {
		this.msubTitle = subTitle;
	}

	/**
	 * Keeps the caller's list itself, so later InsertMenuItem calls add to that same list and the
	 * caller sees them; passing null makes the next InsertMenuItem start a fresh list.
	 */
	public void set_menuitem(ArrayList<Menuitem> items) {
		this.menuitems = items;
	}

	public void setmBadgeList(ArrayList<BadgeAttr> mBadgeList) {
		this.mBadgeList = mBadgeList;
	}

	public void setmDate(String date) {
		this.mDate = date;
	}

	public void setmExtraCommands(String mExtraCommands) {
		this.mExtraCommands = mExtraCommands;
	}

	/**
	 * Stores the array by reference, so changes made to it after this call show through
	 * getmScreenIds.
	 */
	public void setmScreenIds(String[] mScreenIds) {
		this.mScreenIds = mScreenIds;
	}

	/**
	 * Stores the list by reference like the other list setters; a null argument is kept as given.
	 */
	public void setmSearchColumn(ArrayList<SearchColumn> mSearchColumn) {
		this.mSearchColumn = mSearchColumn;
	}
}
