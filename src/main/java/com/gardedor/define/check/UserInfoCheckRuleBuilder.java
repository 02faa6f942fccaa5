/*
 * Fluent builder for the base UserInfoCheckRule: each method turns one switch on and returns this
 * builder, and build returns the filled rule. Unlike the person builder it has no relationship
 * switch, and its checkIdCard sets only the id card flag. It offers no checkEmpty method.
 */
package com.gardedor.define.check;

class UserInfoCheckRuleBuilder {
    /**
     * build hands out this same object without copying, so calls made after build keep changing
     * the rule already returned.
     */
    private UserInfoCheckRule mRule;
    public UserInfoCheckRuleBuilder(){
        this.mRule = new UserInfoCheckRule();
    }

    public UserInfoCheckRuleBuilder checkBirth(){
        this.mRule.setCheckBirth(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkGUID(){
        this.mRule.setCheckGUID(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkGender(){
        this.mRule.setCheckGender(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkIdCard(){
        this.mRule.setCheckIdCard(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkIdCardBack(){
        this.mRule.setCheckIdCardBack(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkIdCardFront(){
        this.mRule.setCheckIdCardFront(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkMarried(){
        this.mRule.setCheckMarried(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkName(){
        this.mRule.setCheckName(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkOccupation(){
        this.mRule.setCheckOccupation(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkPhone(){
        this.mRule.setCheckPhone(true);
        return this;
    }

    public UserInfoCheckRuleBuilder checkSocialSecurityFlag(){
        this.mRule.setCheckSocialSecurityFlag(true);
        return this;
    }

    public UserInfoCheckRule build(){
        return mRule;
    }
}
