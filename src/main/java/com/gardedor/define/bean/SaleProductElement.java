/*
 * Describes one element of a sale product: name, price text, unit price, quantity and a quantity
 * limit, int flags for required, additional, by-day and question handling, plus notes and a short
 * text whose expanded state is tracked. Elements sort by ascending sortNumber through compareTo.
 * Quantity, price and paid are independent fields; nothing here multiplies unitPrice by quantity
 * or checks quantity against maxSaleQuantity.
 */
package com.gardedor.define.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SaleProductElement implements Comparable<SaleProductElement> {
    private String extId;
    /**
     * hasQuestion, hasQuestionAge, isAdditional, isByDay and isRequired are int flags that default
     * to 0 and are stored without checks.
     */
    private int hasQuestion;
    private int hasQuestionAge;
    private int id;
    private int isAdditional;
    private int isByDay;
    private int isRequired;
    /**
     * maxSaleQuantity and quantity are independent, so a quantity above the maximum, or a negative
     * one, is accepted.
     */
    private int maxSaleQuantity;
    private String name;
    private List<NoteItem> noteList = new ArrayList<NoteItem>();
    /**
     * paid and price are strings while unitPrice is a BigDecimal, so any amount derived from them
     * must be computed and formatted by the caller.
     */
    private String paid;
    private String price;
    private int quantity;
    private String shortContent;
    /**
     * Starts collapsed; the explicit false matches Java's default, and the flag lives on this
     * object, so it lasts only as long as the element does.
     */
    private boolean shortContentExpanded = false;
    private int sortNumber;
    private BigDecimal unitPrice;

    /**
     * Orders by sortNumber read through getSortNumber. An element with 1 compared to one with 4
     * returns -1, the reverse returns 1, equal numbers return 0, and a null argument returns -1.
     */
    public int compareTo(SaleProductElement saleProductElement) {
        if (saleProductElement != null) {
            if (this.sortNumber < saleProductElement.getSortNumber()) {
                return -1;
            }

            if (this.sortNumber > saleProductElement.getSortNumber()) return 1;
            return 0;
        }

        return -1;
    }

    public String getExtId() {
        return this.extId;
    }

    public int getHasQuestion() {
        return this.hasQuestion;
    }

    public int getHasQuestionAge() {
        return this.hasQuestionAge;
    }

    public int getId() {
        return this.id;
    }

    public int getIsAdditional() {
        return this.isAdditional;
    }

    public int getIsByDay() {
        return this.isByDay;
    }

    public int getIsRequired() {
        return this.isRequired;
    }

    public int getMaxSaleQuantity() {
        return this.maxSaleQuantity;
    }

    public String getName() {
        return this.name;
    }

    public List<NoteItem> getNoteList() {
        return this.noteList;
    }

    public String getPaid() {
        return this.paid;
    }

    public String getPrice() {
        return this.price;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getShortContent() {
        return this.shortContent;
    }

    public int getSortNumber() {
        return this.sortNumber;
    }

    public BigDecimal getUnitPrice() {
        return this.unitPrice;
    }

    public boolean isShortContentExpanded() {
        return this.shortContentExpanded;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setHasQuestion(int hasQuestion) {
        this.hasQuestion = hasQuestion;
    }

    public void setHasQuestionAge(int hasQuestionAge) {
        this.hasQuestionAge = hasQuestionAge;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsAdditional(int isAdditional) {
        this.isAdditional = isAdditional;
    }

    public void setIsByDay(int isByDay) {
        this.isByDay = isByDay;
    }

    public void setIsRequired(int isRequired) {
        this.isRequired = isRequired;
    }

    public void setMaxSaleQuantity(int maxSaleQuantity) {
        this.maxSaleQuantity = maxSaleQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteList(List<NoteItem> noteList) {
        this.noteList = noteList;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setShortContentExpanded(boolean shortContentExpanded) {
        this.shortContentExpanded = shortContentExpanded;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }
}
