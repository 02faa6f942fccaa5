/*
 * Holds a named deductible with an id and a sort position, and implements LabelSupport.Labeled by
 * returning its name from getABCD and a constant 0 from getABC.
 */
package com.gardedor.define.bean;

import com.gardedor.define.label.LabelSupport;

public class Deductible implements LabelSupport.Labeled {
    private int id;
    private String name;
    private int sortNumber;

    /**
     * Returns 0 whatever the field values are.
     */
    public int getABC() {
        return 0;
    }

    public String getABCD() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getSortNumber() {
        return this.sortNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }
}
