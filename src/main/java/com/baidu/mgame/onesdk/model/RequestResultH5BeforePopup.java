package com.baidu.mgame.onesdk.model;

/**
 * The H5 page entry of the popup config, shown before the game when it has a url.
 */
public class RequestResultH5BeforePopup {
    private int id;
    private int frequency;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
