package com.syronor.cashapp.helper;

/**
 * One drawer row: its title and the number of its icon.
 */
public class NavDrawerItem {

    private int icon;
    private String title;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
