/*
 * A final, sortable category of sale products with an id, external id, name and sortNumber;
 * compareTo orders categories by ascending sortNumber.
 */
package com.gardedor.define.bean;

import java.util.List;

public final class SaleCategory implements Comparable<SaleCategory> {
    private String extId;
    private int id;
    private String name;
    /**
     * Unlike the other list fields in this package, this one has no initial value, so
     * getSaleProducts returns null until setSaleProducts is called.
     */
    private List<SaleProduct> saleProducts;
    private int sortNumber;

    /**
     * Reads the other side through getSortNumber. A null argument returns -1 and equal sortNumbers
     * return 0; for example 2 against 7 gives -1.
     */
    public int compareTo(SaleCategory category) {
        if (category != null) {
            if (this.sortNumber < category.getSortNumber()) {
                return -1;
            }

            if (this.sortNumber > category.getSortNumber()) return 1;
            return 0;
        }

        return -1;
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

    public List<SaleProduct> getSaleProducts() {
        return this.saleProducts;
    }

    public int getSortNumber() {
        return this.sortNumber;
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

    public void setSaleProducts(List<SaleProduct> saleProducts) {
        this.saleProducts = saleProducts;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }


}
