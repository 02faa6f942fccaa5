/*
 * Places a Question within a questionnaire with a required flag, an external id and a sortNumber,
 * and orders items by ascending sortNumber so a list of them can be sorted.
 */
package com.gardedor.define.bean;

public class QuestionItem extends BaseEntity implements Comparable<QuestionItem> {
    private String extId;
    private Question question;
    private boolean required;
    private int sortNumber;

    /**
     * Compares with < and > instead of subtracting, so extreme values cannot overflow; for example
     * 3 against 5 gives -1, 5 against 5 gives 0, and a null argument gives -1 rather than
     * throwing.
     */
    public int compareTo(QuestionItem questionItem) {
        if (questionItem != null) {
            if (this.sortNumber < questionItem.sortNumber) {
                return -1;
            }

            if (this.sortNumber > questionItem.sortNumber) return 1;
            return 0;
        }

        return -1;
    }

    public String getExtId() {
        return this.extId;
    }

    public Question getQuestion() {
        return this.question;
    }

    public int getSortNumber() {
        return this.sortNumber;
    }

    public boolean isRequired() {
        return this.required;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }
}
