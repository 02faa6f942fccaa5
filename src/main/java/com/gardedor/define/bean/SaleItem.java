/*
 * One purchasable item: a name, id, external id, BigDecimal price and an int upPrice, plus lists
 * of deductibles, sale periods, product elements and notes. Each list starts empty and is handed
 * out and replaced by reference, so callers build an item either by adding to the returned lists
 * or by passing in their own. Like Deductible and SalePeriod, it implements LabelSupport.Labeled,
 * returning its name from getABCD and 0 from getABC.
 */
package com.gardedor.define.bean;

import com.gardedor.define.label.LabelSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SaleItem implements LabelSupport.Labeled {
    private List<Deductible> deductibleList = new ArrayList<Deductible>();
    private String extId;
    private int id;
    private String name;
    private List<NoteItem> noteList = new ArrayList<NoteItem>();
    /**
     * Price is a BigDecimal, so exact decimal values are kept; upPrice is a separate int and is
     * not derived from price here.
     */
    private BigDecimal price;
    private List<SalePeriod> salePeriodList = new ArrayList<SalePeriod>();
    private List<SaleProductElement> saleProductElements = new ArrayList<SaleProductElement>();
    private int upPrice;

    /**
     * Returns 0 regardless of the item's state.
     */
    public int getABC() {
        return 0;
    }

    public String getABCD() {
        return this.name;
    }

    public List<Deductible> getDeductibleList() {
        return this.deductibleList;
    }

    public String getExtId() {
        return this.extId;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<NoteItem> getNoteList() {
        return this.noteList;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public List<SalePeriod> getSalePeriodList() {
        return this.salePeriodList;
    }

    public List<SaleProductElement> getSaleProductElements() {
        return this.saleProductElements;
    }

    public int getUpPrice() {
        return this.upPrice;
    }

    public void setDeductibleList(List<Deductible> deductibleList) {
        this.deductibleList = deductibleList;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteList(List<NoteItem> noteList) {
        this.noteList = noteList;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setSalePeriodList(List<SalePeriod> salePeriodList) {
        this.salePeriodList = salePeriodList;
    }

    public void setSaleProductElements(List<SaleProductElement> saleProductElements) {
        this.saleProductElements = saleProductElements;
    }

    public void setUpPrice(int upPrice) {
        this.upPrice = upPrice;
    }
}
