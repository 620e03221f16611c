/*
 * Plain holder for the quit dialog's image reference and link address, both unchecked strings,
 * nested in ConfigModel as quit.
 */
package com.valtavo.msdk.model;

/**
 * 退出弹窗的图片与链接
 */
public class QuitModel {
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
