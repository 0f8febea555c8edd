/*
 * Data holder for the popup config's notice entry. The default id of -1 makes
 * PopUpUtil.checkShowPopup return false, so an object whose id is never set never shows.
 */
package com.baidu.mgame.onesdk.model;

/**
 * The notice popup entry of the popup config; id -1 when it has none.
 */
public class RequestResultGetNoticePopup {
    private int id = -1;
    private String title;
    private String text;
    private String url;
    /**
     * Hours between showings of the same id; checkShowPopup shows that id only once when this is 0
     * or less.
     */
    private int frequency;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
