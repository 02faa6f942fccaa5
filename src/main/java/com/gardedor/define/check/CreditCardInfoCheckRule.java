/*
 * Holds seven boolean switches, all false by default, for bank account checks.
 * Validation.checkCreditCardInfoValid reads them, and each switch it consults enables one field
 * check. Instances are filled through CreditCardInfoCheckRuleBuilder, which only ever turns
 * switches on.
 */
package com.gardedor.define.check;

/**
 DESC: The rule of checking credit card info.
 */

public class CreditCardInfoCheckRule {
    /**
     * Every flag starts false, so a new rule enables nothing until a setter or builder call turns
     * a flag on.
     */
    private boolean checkAccount;
    private boolean checkBank;
    /**
     * When set, the card number must be non-empty and must also pass Validator.checkBankCard.
     */
    private boolean checkCardNo;
    private boolean checkDepositBank;
    private boolean checkEmpty;
    /**
     * When set, the account's image URL must be non-empty.
     */
    private boolean checkImageUrl;
    private boolean checkCity;

    public boolean isCheckAccount() {
        return checkAccount;
    }

    public boolean isCheckBank() {
        return checkBank;
    }

    public boolean isCheckCardNo() {
        return checkCardNo;
    }

    public boolean isCheckDepositBank() {
        return checkDepositBank;
    }

    public boolean isCheckEmpty() {
        return checkEmpty;
    }

    public boolean isCheckImageUrl() {
        return checkImageUrl;
    }

    public boolean isCheckCity() {
        return checkCity;
    }

    public void setCheckAccount(boolean checkAccount) {
        this.checkAccount = checkAccount;
    }

    public void setCheckBank(boolean checkBank) {
        this.checkBank = checkBank;
    }

    public void setCheckCardNo(boolean checkCardNo) {
        this.checkCardNo = checkCardNo;
    }

    public void setCheckDepositBank(boolean checkDepositBank) {
        this.checkDepositBank = checkDepositBank;
    }

    public void setCheckEmpty(boolean checkEmpty) {
        this.checkEmpty = checkEmpty;
    }

    public void setCheckImageUrl(boolean checkImageUrl) {
        this.checkImageUrl = checkImageUrl;
    }

    public void setCheckCity(boolean checkCity) {
        this.checkCity = checkCity;
    }
}
