/*
 * Fluent builder for PersonInfoCheckRule that turns on one flag per call and returns itself for
 * chaining; build returns the same rule object it filled. Rule uses it to build the shared person
 * rule.
 */
package com.gardedor.define.check;

class PersonInfoCheckRuleBuilder {
    /**
     * Returned by build without a copy, so calls made after build still change that rule.
     */
    private PersonInfoCheckRule mRule;
    public PersonInfoCheckRuleBuilder(){
        this.mRule = new PersonInfoCheckRule();
    }

    public PersonInfoCheckRuleBuilder checkBirth(){
        this.mRule.setCheckBirth(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkEmpty(){
        this.mRule.setCheckEmpty(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkGUID(){
        this.mRule.setCheckGUID(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkGender(){
        this.mRule.setCheckGender(true);
        return this;
    }

    /**
     * Turns on the relationship flag as well as the id card flag. A rule built with checkIdCard
     * therefore also makes checkPersonInfoValid require a relationship for people whose
     * getIsdefault() is not 2.
     */
    public PersonInfoCheckRuleBuilder checkIdCard(){
        this.mRule.setCheckRelationship(true);
        this.mRule.setCheckIdCard(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkIdCardBack(){
        this.mRule.setCheckIdCardBack(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkIdCardFront(){
        this.mRule.setCheckIdCardFront(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkMarried(){
        this.mRule.setCheckMarried(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkName(){
        this.mRule.setCheckName(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkOccupation(){
        this.mRule.setCheckOccupation(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkPhone(){
        this.mRule.setCheckPhone(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkRelationship(){
        this.mRule.setCheckRelationship(true);
        return this;
    }

    public PersonInfoCheckRuleBuilder checkSocialSecurityFlag(){
        this.mRule.setCheckSocialSecurityFlag(true);
        return this;
    }

    public PersonInfoCheckRule build(){
        return mRule;
    }
}
