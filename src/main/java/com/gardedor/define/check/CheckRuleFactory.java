/*
 * Package-private entry point that hands out a rule builder of each kind; every call returns a new
 * builder, so rules built from separate calls share no state.
 */
package com.gardedor.define.check;

class CheckRuleFactory {
    public static final UserInfoCheckRuleBuilder userInfoBuilder() {
        return new UserInfoCheckRuleBuilder();
    }

    public static final PersonInfoCheckRuleBuilder personInfoBuilder() {
        return new PersonInfoCheckRuleBuilder();
    }

    public static final CreditCardInfoCheckRuleBuilder creditCardInfoBuilder() {
        return new CreditCardInfoCheckRuleBuilder();
    }


}
