/*
 * Holds three int values for one menu entry: an icon, an icon for the focused state and a text
 * value, set only in the constructor and read back through getters.
 */
package com.cysavan.publiclib.entity;

public class MenuEntity {

    private int icon;
    private int focusedIcon;
    private int text;

    public MenuEntity(int icon, int focusedIcon, int text) {
        this.icon = icon;
        this.focusedIcon = focusedIcon;
        this.text = text;
    }

    public int getFocusedIcon() {
        return focusedIcon;
    }

    public int getIcon() {
        return icon;
    }

    public int getText() {
        return text;
    }

}
