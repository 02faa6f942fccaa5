/*
 * Checks a bank account or a patient against a rule and reports the first problem found. Both
 * methods run their enabled checks in a fixed order and return on the first failure. A failure
 * gives a Pair whose first value is false and whose second is a message for the user; when
 * everything passes, they return true with a null message. A null rule throws
 * NullPointerException, while a null account or person is reported through the Pair instead.
 * Results from Validator are passed through unchanged, so their messages reach the caller as they
 * are.
 */
package com.gardedor.define.check;

import android.text.TextUtils;

import com.valsafen.apphelp.util.Pair;
import com.valsafen.apphelp.util.Validator;
import com.gardedor.define.constant.BizEnums;
import com.gardedor.define.bean.Patient;
import com.gardedor.define.bean.BankAccount;

public final class Validation {

    private static final String LOG_TAG = "Validation";

    public static final Pair<Boolean, String> checkCreditCardInfoValid(final BankAccount bankAccount,
                                                                       final CreditCardInfoCheckRule rule) {

        // The rule is a required argument, so a missing one raises an error instead of yielding a
        // failed check.
        if (null == rule)
            throw new NullPointerException("Check Rule could not be null when check");

        if (null == bankAccount) {
            return new Pair<Boolean, String>(
                    false,
                    "Error: credit card info dismiss! "
            );
        }

        // The cardholder name must be non-empty and must pass Validator.isChineseName; the empty
        // test runs first, so isChineseName never receives a null or empty name.
        if (rule.isCheckAccount()) {
            if (TextUtils.isEmpty(bankAccount.getUserName())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善持卡人"
                );
            } else if (!Validator.isChineseName(bankAccount.getUserName())) {
                return new Pair<Boolean, String>(
                        false,
                        "持卡人仅允许输入汉字"
                );
            }
        }

        // Only the presence of the bank object is tested, not its contents.
        if (rule.isCheckBank() && null == bankAccount.getBank()) {
            return new Pair<Boolean, String>(
                    false,
                    "未完善银行"
            );
        }

        if (rule.isCheckCardNo()) {
            if (TextUtils.isEmpty(bankAccount.getBankNumber())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善卡号"
                );
            } else {
                // A non-empty number is handed to Validator.checkBankCard, whose failing Pair is
                // returned as is; a passing result falls through to the next check.
                Pair<Boolean, String> v = Validator.checkBankCard(bankAccount.getBankNumber());
                if (!v.getFirst()) return v;
            }
        }

        if (rule.isCheckDepositBank()) {
            if (TextUtils.isEmpty(bankAccount.getOutlets())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善开户行"
                );
            }
        }

        // With Rule.CREDIT_CARD_INFO_CHECK_RULE, a card reaching this point has passed the
        // account, bank and number checks, and the deposit bank check was skipped because that
        // rule does not enable it.
        if (rule.isCheckImageUrl()) {
            if (TextUtils.isEmpty(bankAccount.getUrl())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善银行卡照片"
                );
            }
        }

        return new Pair<Boolean, String>(true, null);

    }

    public static final Pair<Boolean, String> checkPersonInfoValid(final Patient person,
                                                                   final PersonInfoCheckRule rule) {

        if (null == rule)
            throw new NullPointerException("Check Rule could not be null when check");

        if (null == person) {
            return new Pair<Boolean, String>(
                    false,
                    "Error: person info dismiss! "
            );
        }

        // Uses the same two-step name test as the cardholder check.
        if (rule.isCheckName()) {
            if (TextUtils.isEmpty(person.getName())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善姓名"
                );
            } else if (!Validator.isChineseName(person.getName())) {
                return new Pair<Boolean, String>(
                        false,
                        "姓名仅允许输入汉字"
                );
            }
        }
        // The relationship is required only when the rule asks for it and getIsdefault() is not 2;
        // a person whose getIsdefault() is 2 skips this check.
        if (rule.isCheckRelationship() && 2 != person.getIsdefault()) {
            if (null == person.getRelationship()) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善关系"
                );
            }
        }
        // Accepts 1 or 2 and rejects anything else: a flag of 2 skips the block, 1 passes the
        // inner test, and 0 returns the social security message.
        if (rule.isCheckSocialSecurityFlag() && 2 != person.getSocialSecurityFlag()) {
            if (1 != person.getSocialSecurityFlag()) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善社保情况"
                );
            }
        }
        // For getIsdefault() of 2, the id card is always validated. Otherwise a relationship is
        // required first, since its getExtId() picks the branch. For "ZN", an empty id card is
        // accepted and only a non-empty one is validated, while any other relationship must carry
        // a valid id card.
        if (rule.isCheckIdCard()) {
            if (2 == person.getIsdefault()) {
                Pair<Boolean, String> v = Validator.checkIdCard(person.getIdcard());
                if (!v.getFirst())
                    return v;
            } else {
                if (null == person.getRelationship()) {
                    return new Pair<Boolean, String>(
                            false,
                            "未完善关系"
                    );
                }
                // Calling equals on the literal keeps a null getExtId() from throwing.
                if ("ZN"
                        .equals(person.getRelationship().getExtId())) {
                    if (!TextUtils.isEmpty(person.getIdcard())) {
                        Pair<Boolean, String> v = Validator.checkIdCard(person.getIdcard());
                        if (!v.getFirst())
                            return v;
                    }
                } else {
                    Pair<Boolean, String> v = Validator.checkIdCard(person.getIdcard());
                    if (!v.getFirst())
                        return v;
                }

            }
        }
        if (rule.isCheckIdCardFront()) {
            if (TextUtils.isEmpty(person.getIdcardUrlF())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善身份证正面照"
                );
            }
        }
        if (rule.isCheckIdCardBack()) {
            if (TextUtils.isEmpty(person.getIdcardUrlB())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善身份证背面照"
                );
            }
        }
        if (rule.isCheckGender()) {
            boolean valid = false;
            // Scans the Gender values and stops at the first whose code equals the person's; a
            // code that no value carries fails.
            for (BizEnums.Gender item : BizEnums.Gender.values())
                if (item.getCode() == person.getGender()) {
                    valid = true;
                    break;
                }
            if (!valid) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善性别"
                );
            }
        }
        if (rule.isCheckBirth()) {
            // Only the first value of the validator's Pair is used; its message is replaced by the
            // birthday message.
            if (!BizEnums.DateFormatter.validate(person.getBirthday()).getFirst()) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善生日"
                );
            }
        }

        if (rule.isCheckPhone()) {
            if (TextUtils.isEmpty(person.getPhone())) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善号码"
                );
            }
        }

        if (rule.isCheckMarried()) {
            boolean valid = false;
            // Runs the same membership scan as the gender check, against BizEnums.MaritalStatus.
            for (BizEnums.MaritalStatus item : BizEnums.MaritalStatus.values())
                if (item.getCode() == person.getMarried()) {
                    valid = true;
                    break;
                }
            if (!valid) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善婚否"
                );
            }
        }

        if (rule.isCheckOccupation()) {
            // Only null is rejected; the occupation's contents are not inspected.
            if (null == person.getOccupation()) {
                return new Pair<Boolean, String>(
                        false,
                        "未完善职业"
                );
            }
        }

        return new Pair<Boolean, String>(
                true,
                null
        );

    }
}
