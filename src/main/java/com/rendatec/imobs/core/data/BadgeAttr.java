package com.rendatec.imobs.core.data;

import java.io.Serializable;

/**
 * Serializable badge settings. Every value, including count and the sizes, is kept as a String and
 * never parsed here. Fields start as "", so getters return null only if null was passed in.
 */
public class BadgeAttr implements Serializable{

	/**
	 * Instances serialized under this ID can no longer be read back if it changes.
	 */
	private static final long serialVersionUID = 4884860214532103274L;
	private String color = "";
	private String count="";
	private String position = "";
	private String strokeColor ="";
	private String strokeWidth = "";
	private String width="";
	private String height="";
	private String fontColor="";
	
	/**
	 * Only color, count and position are set here. The other attributes stay "" until their
	 * setters are called.
	 */
	public BadgeAttr(String color,String count,String position)
	{
		this.color = color;
		this.count = count;
		this.position = position;
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}
	
	/**
	 * @return the fontColor
	 */
	public String getFontColor() {
		return fontColor;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}
	
	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	
	/**
	 * @return the strokeColor
	 */
	public String getStrokeColor() {
		return strokeColor;
	}

	/**
	 * @return the strokeWidth
	 */
	public String getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * @param fontColor the fontColor to set
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @param strokeColor the strokeColor to set
	 */
	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * @param strokeWidth the strokeWidth to set
	 */
	public void setStrokeWidth(String strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}
	
}
