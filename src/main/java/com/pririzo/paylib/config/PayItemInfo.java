/*
 * Mutable bean that the library fills for each pay channel row.
 */
package com.pririzo.paylib.config;

/**
 * One row of the pay dialog: a channel's id, name, icon and the font its name is shown in.
 */
public class PayItemInfo {
    /**
     * In the tests these ids run from 1 in config order and are the dialog list's item ids.
     */
    private int id;
    private String name;
    /**
     * The tests treat 0 as no icon found.
     */
    private int iconID;
    /**
     * The tests expect the row name in the Typeface that FontUtil gives for this name.
     */
    private String fontName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
