/*
 * Plain holder for the fields of a post-login announcement, all kept as strings with getters and
 * setters and no validation.
 */
package com.valtavo.msdk.model;

/**
 * 登录后的公告（txt 文字、img 图片、html 网页）
 */
public class AnnouncementModel {
    /**
     * Kept as raw text; nothing here checks it against the three kinds.
     */
    private String type;
    private String title;
    private String content;
    private String url;
    /**
     * Text, not a boolean; no conversion happens here.
     */
    private String can_close;
    /**
     * Width and height are also text, so any reader must parse them and handle null or non-numeric
     * values.
     */
    private String width;
    private String height;
    private String image;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCan_close() {
        return can_close;
    }

    public void setCan_close(String can_close) {
        this.can_close = can_close;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
