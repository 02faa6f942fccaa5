/*
 * Named item with background and icon URLs and a phone number. It satisfies Labeled by returning 0
 * from getABC and its own name field from getABCD.
 */
package com.gardedor.define.bean;

import com.gardedor.define.label.LabelSupport.Labeled;

/**
 * It adds no writeToParcel override or CREATOR, so this class has no parcel code that handles its
 * four fields.
 */
public class ItemBean extends BaseEntity implements Labeled {
    private String bgURL;
    private String iconURL;
    private String name;
    private String phone;


    @Override
    public int getABC() {
        return 0;
    }

    @Override
    public String getABCD() {
        return name;
    }

    public String getBgURL() {
        return bgURL;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setBgURL(String bgURL) {
        this.bgURL = bgURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
