/*
 * Holds everything about one sale product: identity and name, images, texts, insurer, price
 * strings and pricing ints, sale dates, URLs, plugin scripts, notes and the SaleItem entries
 * offered under it. Nothing is computed; each value is read and written directly, and list getters
 * return the stored lists, so edits through them change this product. No check ties fields
 * together: endDate is not compared to startDate, and totalPrice is not derived from price.
 */
package com.gardedor.define.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleProduct {
    private int displayStyle;
    private Date endDate;
    private int id;
    private String imageURL;
    private String imageURLD;
    /**
     * The insurer is a SortableItem, the same base type VipProduct extends, and is stored by
     * reference.
     */
    private SortableItem insurer;
    private String listContent;
    private String name;
    /**
     * pluginJSList has no initial value and stays null until set, unlike noteList and
     * saleProductObjects below, which start empty.
     */
    private List<WebConfig> pluginJSList;
    /**
     * price and totalPrice are strings, so any formatting or currency text passes through
     * unchanged and no sum is checked here.
     */
    private String price;
    /**
     * priceByDay, priceByDeductible, priceType, productURLType, saleScope, saleType, displayStyle
     * and upPrice are plain ints with no range check, and they default to 0.
     */
    private int priceByDay;
    private int priceByDeductible;
    private int priceType;
    private String productURL;
    private int productURLType;
    private int saleScope;
    private int saleType;
    private String shortContent;
    /**
     * startDate and startDateRequired are independent: setting the flag does not require or create
     * a date here, and a null startDate is accepted.
     */
    private Date startDate;
    private boolean startDateRequired;
    private String totalPrice;
    private int upPrice;
    /**
     * Starts empty so callers can add SaleItem entries through getSaleProductObjects without a
     * null check, until setSaleProductObjects replaces the list, possibly with null.
     */
    private List<SaleItem> saleProductObjects = new ArrayList<SaleItem>();
    private List<NoteItem> noteList = new ArrayList<NoteItem>();

    public int getDisplayStyle() {
        return this.displayStyle;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public int getId() {
        return this.id;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public String getImageURLD() {
        return this.imageURLD;
    }

    public SortableItem getInsurer() {
        return this.insurer;
    }

    public String getListContent() {
        return this.listContent;
    }

    public String getName() {
        return this.name;
    }

    public List<NoteItem> getNoteList() {
        return this.noteList;
    }

    public List<WebConfig> getPluginJSList() {
        return this.pluginJSList;
    }

    public String getPrice() {
        return this.price;
    }

    public int getPriceByDay() {
        return this.priceByDay;
    }

    public int getPriceByDeductible() {
        return this.priceByDeductible;
    }

    public int getPriceType() {
        return this.priceType;
    }

    public String getProductURL() {
        return this.productURL;
    }

    public int getProductURLType() {
        return this.productURLType;
    }

    public List<SaleItem> getSaleProductObjects() {
        return this.saleProductObjects;
    }

    public int getSaleScope() {
        return this.saleScope;
    }

    public int getSaleType() {
        return this.saleType;
    }

    public String getShortContent() {
        return this.shortContent;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public String getTotalPrice() {
        return this.totalPrice;
    }

    public int getUpPrice() {
        return this.upPrice;
    }

    /**
     * This boolean getter uses the is- prefix, while the int fields of this class are read through
     * get- methods.
     */
    public boolean isStartDateRequired() {
        return this.startDateRequired;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setImageURLD(String imageURLD) {
        this.imageURLD = imageURLD;
    }

    public void setInsurer(SortableItem insurer) {
        this.insurer = insurer;
    }

    public void setListContent(String listContent) {
        this.listContent = listContent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteList(List<NoteItem> noteList) {
        this.noteList = noteList;
    }

    public void setPluginJSList(List<WebConfig> pluginJSList) {
        this.pluginJSList = pluginJSList;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceByDay(int priceByDay) {
        this.priceByDay = priceByDay;
    }

    public void setPriceByDeductible(int priceByDeductible) {
        this.priceByDeductible = priceByDeductible;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setProductURLType(int productURLType) {
        this.productURLType = productURLType;
    }

    /**
     * Stores the given list itself, so later changes to the caller's list show up in this product.
     */
    public void setSaleProductObjects(List<SaleItem> saleProductObjects) {
        this.saleProductObjects = saleProductObjects;
    }

    public void setSaleScope(int saleScope) {
        this.saleScope = saleScope;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStartDateRequired(boolean startDateRequired) {
        this.startDateRequired = startDateRequired;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUpPrice(int upPrice) {
        this.upPrice = upPrice;
    }

}
