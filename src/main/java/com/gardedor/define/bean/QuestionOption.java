/*
 * One selectable option of a question: its name, external id, default flag, and whether it takes
 * extra free input, with that extra text kept in additionalInputValue.
 */
package com.gardedor.define.bean;

public class QuestionOption extends BaseEntity {
    private String additionalInputValue;
    private String extId;
    /**
     * Both flags are ints defaulting to 0 and are stored as given, with no check that they are 0
     * or 1.
     */
    private int isAdditionalInput;
    private int isDefault;
    private String name;

    public String getAdditionalInputValue() {
        return this.additionalInputValue;
    }

    public String getExtId() {
        return this.extId;
    }

    public int getIsAdditionalInput() {
        return this.isAdditionalInput;
    }

    public int getIsDefault() {
        return this.isDefault;
    }

    public String getName() {
        return this.name;
    }

    public void setAdditionalInputValue(String additionalInputValue) {
        this.additionalInputValue = additionalInputValue;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setIsAdditionalInput(int isAdditionalInput) {
        this.isAdditionalInput = isAdditionalInput;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }
}
