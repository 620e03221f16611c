/*
 * Plain holder for the privacy policy's title, address and display flag.
 */
package com.valtavo.msdk.model;

/**
 * 隐私政策配置
 */
public class PolicyModel {
    private String title;
    private String url;
    /**
     * An int, not a boolean; its values are not interpreted here.
     */
    private int is_show;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }
}
