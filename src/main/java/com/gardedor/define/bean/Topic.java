/*
 * Plain holder of a topic's image URL, title, short text and link, with getters and setters only;
 * it is neither parcelable nor stored in a table.
 */
package com.gardedor.define.bean;

/**
 * 保险专题
 */
public class Topic {

    private String imageURL;

    private String title;

    private String shortContent;

    private String url;

    public String getImageURL() {
        return imageURL;
    }

    public String getTitle() {
        return title;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getUrl() {
        return url;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
