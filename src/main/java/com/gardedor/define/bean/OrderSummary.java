/*
 * Carries an order's summary: patient names, price text and its detail, questionnaire text and a
 * question flag, all set and read directly with no validation.
 */
package com.gardedor.define.bean;

public class OrderSummary {
    private int hasQuestion;
    private String patientNames;
    /**
     * Prices are kept as strings, so no arithmetic or rounding happens here and the text comes
     * back exactly as the setter received it.
     */
    private String price;
    private String priceDetail;
    private String questionnaire;

    public int getHasQuestion() {
        return this.hasQuestion;
    }

    public String getPatientNames() {
        return this.patientNames;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPriceDetail() {
        return this.priceDetail;
    }

    public String getQuestionnaire() {
        return this.questionnaire;
    }

    public void setHasQuestion(int hasQuestion) {
        this.hasQuestion = hasQuestion;
    }

    public void setPatientNames(String patientNames) {
        this.patientNames = patientNames;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceDetail(String priceDetail) {
        this.priceDetail = priceDetail;
    }

    public void setQuestionnaire(String questionnaire) {
        this.questionnaire = questionnaire;
    }


}
