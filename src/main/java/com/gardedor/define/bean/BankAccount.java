/*
 * Holds one bank account record as plain mutable state. It keeps a bank reference, account number,
 * creation date, id, default marker, outlet, URL and holder name, each read and written through a
 * matching getter and setter with no checks or conversion.
 */
package com.gardedor.define.bean;

import java.util.Date;

public class BankAccount {
    /**
     * The bank is an ItemBean reference stored as given; getBank returns that same object, so
     * changes made through it are seen by everything holding this account.
     */
    private ItemBean bank;
    private String bankNumber;
    private Date createDate;
    private int id;
    /**
     * The default marker is an int, not a boolean, and starts at 0; any value passed to
     * setIsDefault is stored unchanged.
     */
    private int isDefault;
    private String outlets;
    private String url;
    private String userName;

    public ItemBean getBank() {
        return this.bank;
    }

    public String getBankNumber() {
        return this.bankNumber;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public int getId() {
        return this.id;
    }

    public int getIsDefault() {
        return this.isDefault;
    }

    public String getOutlets() {
        return this.outlets;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setBank(ItemBean bank) {
        this.bank = bank;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setOutlets(String outlets) {
        this.outlets = outlets;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
