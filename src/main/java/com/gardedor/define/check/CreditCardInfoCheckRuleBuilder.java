/*
 * Fluent builder for CreditCardInfoCheckRule: each method switches one flag on and returns the
 * same builder so calls chain, and build hands back the rule. Flags can only be turned on here;
 * none can be cleared.
 */
package com.gardedor.define.check;

final class CreditCardInfoCheckRuleBuilder {
    /**
     * Created once per builder and returned by build without copying, so calls on the builder
     * after build also change the rule already returned.
     */
    private CreditCardInfoCheckRule mRule;
    public CreditCardInfoCheckRuleBuilder(){
        this.mRule = new CreditCardInfoCheckRule();
    }

    public CreditCardInfoCheckRuleBuilder checkAccount(){
        this.mRule.setCheckAccount(true);
        return this;
    }

    public CreditCardInfoCheckRuleBuilder checkBank(){
        this.mRule.setCheckBank(true);
        return this;
    }

    public CreditCardInfoCheckRuleBuilder checkCardNo(){
        this.mRule.setCheckCardNo(true);
        return this;
    }

    public CreditCardInfoCheckRuleBuilder checkDepositBank(){
        this.mRule.setCheckDepositBank(true);
        return this;
    }

    public CreditCardInfoCheckRuleBuilder checkEmpty(){
        this.mRule.setCheckEmpty(true);
        return this;
    }

    public CreditCardInfoCheckRuleBuilder checkImageUrl(){
        this.mRule.setCheckImageUrl(true);
        return this;
    }

    public CreditCardInfoCheckRuleBuilder checkCity(){
        this.mRule.setCheckCity(true);
        return this;
    }

    public CreditCardInfoCheckRule build(){
        return mRule;
    }
}
