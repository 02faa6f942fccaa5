/*
 * Plain holder for one image entry, carried as fastjson text inside Claim's image list and inside
 * FeeDetail.
 */
package com.gardedor.define.bean;

public class ImageInfo {
    private String url;
    private int id;
    private String imageType;
    private String imageSize;
    /**
     * addNumber is an int named like Claim's own addNumber, but nothing in this class links the
     * two.
     */
    private int addNumber;

    public ImageInfo(){

    }

    /**
     * Sets only url; id and addNumber stay 0, and imageType and imageSize stay null.
     */
    public ImageInfo(String iconURL) {
        this.url = iconURL;
    }

    public int getAddNumber() {
        return addNumber;
    }

    public int getId() {
        return id;
    }

    public String getImageSize() {
        return imageSize;
    }

    public String getImageType() {
        return imageType;
    }

    public String getUrl() {
        return url;
    }

    public void setAddNumber(int addNumber) {
        this.addNumber = addNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
