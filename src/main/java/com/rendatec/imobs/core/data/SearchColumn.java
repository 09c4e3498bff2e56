package com.rendatec.imobs.core.data;

import java.io.Serializable;

/**
 * One extra column of a search result row, from a menu's column node: its text and how it is
 * drawn. Every value is kept as text and is "" when the node does not set it.
 */
public class SearchColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    private String color = "";
    private String fontStyle = "";
    private String fontSize = "";
    private String text = "";

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
