/*
 * Central set of prebuilt check rules passed to Validation. The person rule enables the name,
 * relationship, social security, id card, gender, birth, phone and married checks. The card rule
 * enables the account, bank, card number and image URL checks.
 */
package com.gardedor.define.check;

/**
 DESC: 规则类，规范所有规则的类。
 */

public final class Rule {
    public static final PersonInfoCheckRule PERSON_INFO_CHECK_RULE_FOR_SELF_AND_MEMBER = CheckRuleFactory
            .personInfoBuilder()
            .checkEmpty()
            .checkName()
            .checkRelationship()
            .checkSocialSecurityFlag()
            .checkIdCard()
            .checkGender()
            .checkBirth()
            .checkPhone()
            .checkMarried()
            .build();

    /**
     * The three aliases point at the same mutable instance, so a setter called through any of them
     * changes every one. They must stay below the constant they copy.
     */
    public static final PersonInfoCheckRule PERSON_INFO_CHECK_RULE_FOR_CLAIM = PERSON_INFO_CHECK_RULE_FOR_SELF_AND_MEMBER;

    public static final PersonInfoCheckRule PERSON_INFO_CHECK_RULE_FOR_INQUIRY = PERSON_INFO_CHECK_RULE_FOR_SELF_AND_MEMBER;

    public static final PersonInfoCheckRule PERSON_INFO_CHECK_RULE_FOR_INSURANCE_PURCHASE = PERSON_INFO_CHECK_RULE_FOR_SELF_AND_MEMBER;

    public static final CreditCardInfoCheckRule CREDIT_CARD_INFO_CHECK_RULE = CheckRuleFactory
            .creditCardInfoBuilder()
            .checkEmpty()
            .checkAccount()
            .checkBank()
            .checkCardNo()
            .checkImageUrl()
            .build();

}
