/*
 * Plain holder for one floating-ball menu entry: a label, separate icons for the normal and
 * selected states, and a target address, none of them checked here.
 */
package com.valtavo.msdk.model;

/**
 * 红包悬浮球菜单项
 */
public class BallMenuModel {
    private String menu_name;
    private String icon;
    private String selected_icon;
    private String url;

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSelected_icon() {
        return selected_icon;
    }

    public void setSelected_icon(String selected_icon) {
        this.selected_icon = selected_icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
