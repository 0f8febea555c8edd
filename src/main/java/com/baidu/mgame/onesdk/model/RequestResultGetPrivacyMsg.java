/*
 * Data holder for the popup config's privacy entry: title, content and an optional url.
 */
package com.baidu.mgame.onesdk.model;

/**
 * The privacy popup entry of the popup config.
 */
public class RequestResultGetPrivacyMsg {
    /**
     * Kept as a string; checkShowPrivacyProtection treats only exactly "1" as open, so "0", null
     * or any other text keeps the popup hidden.
     */
    private String is_open;
    private String title;
    private String content;
    private String url;

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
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
}
