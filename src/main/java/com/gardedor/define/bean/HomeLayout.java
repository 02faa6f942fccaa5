/*
 * Describes one block of a home-screen layout as an int type, four item lists and two spacing
 * values. No setter checks the type against the lists, so any list may be null or set whatever the
 * type, and the reading code must choose which list to use.
 */
package com.gardedor.define.bean;

import java.util.List;

/**
 * 首页布局信息
 */

public final class HomeLayout {

    /**
     * Type codes 0 to 3 for the type field; setType accepts any int, so values outside these four
     * are stored as given.
     */
    public static final int TYPE_MODULE = 0;

    public static final int TYPE_GROUP = 1;

    public static final int TYPE_ITEM_IMAGE = 2;

    public static final int TYPE_ITEM_IMAGE_TEXT = 3;

    private List<MenuEntry> groups;

    private List<BannerItem> itemImages;

    private List<ImageTextItem> itemImageTexts;

    private List<ModuleItem> modules;

    /**
     * The spacing values are raw ints; no unit or range is applied here.
     */
    private int marginTop;

    private int paddingBottom;

    private int type;

    public List<MenuEntry> getGroups() {
        return groups;
    }

    public List<ImageTextItem> getItemImageTexts() {
        return itemImageTexts;
    }

    public List<BannerItem> getItemImages() {
        return itemImages;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public List<ModuleItem> getModules() {
        return modules;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getType() {
        return type;
    }

    public void setGroups(List<MenuEntry> groups) {
        this.groups = groups;
    }

    public void setItemImageTexts(List<ImageTextItem> itemImageTexts) {
        this.itemImageTexts = itemImageTexts;
    }

    public void setItemImages(List<BannerItem> itemImages) {
        this.itemImages = itemImages;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setModules(List<ModuleItem> modules) {
        this.modules = modules;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setType(int type) {
        this.type = type;
    }
}
