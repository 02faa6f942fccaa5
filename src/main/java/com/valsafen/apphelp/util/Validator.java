/*
 * Static checks for user-entered text: mobile numbers, Chinese names, date-time strings, bank card
 * numbers, 18-character ID numbers and yyyyMMdd birth dates. The simple checks return a boolean,
 * and the card, ID and birth-date checks return a Pair of a result and a user-facing message.
 * checkBankCard separates the final character and compares it with a Luhn digit computed over the
 * rest. checkIdCard runs checkIdCardFormat first and only then computes a weighted mod-11 check
 * character. checkBirthDate relies on isDigitsOnly and isValidDate, then optionally rejects dates
 * after today.
 */
package com.valsafen.apphelp.util;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
    /**
     * 判断是否为正确的格式,手机只要是11位数字，开头是：13,14,15,16,17,18属于手机号的格式
     *
     * @param mobiles 手机号
     */
    public static boolean isMobileNumber(CharSequence mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // matches() has to consume the whole input, so this accepts exactly 11 digits: a two-digit
        // prefix plus nine more.
        Pattern pattern = Pattern.compile("(13|14|15|16|17|18)[0-9]{9}");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    /**
     * 判断是否为中文名检验（严格）;
     *
     * @param realName 中文名
     */
    public static boolean isChineseName(CharSequence realName) {
        if (TextUtils.isEmpty(realName)) {
            return false;
        }
        // Accepts only characters in the CJK Unified Ideographs range, so spaces, middle dots and
        // Latin letters fail.
        Pattern p = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
        Matcher m = p.matcher(realName);
        return m.matches();
    }

    /**
     * 检验时间格式2016-06-16 09:30:00;
     */
    public static final boolean isDateTime(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        // The fixed length of 19 rules out anything but yyyy-MM-dd HH:mm:ss before the regex runs.
        // The separator \p{Z} matches any Unicode space character, not only ASCII space.
        if (19 != string.length()) {
            return false;
        }
        Pattern p = Pattern.compile("^[1-9]\\d{3}[\\-][0|1][0-9][\\-][0-3][0-9]\\p{Z}[0|1|2][0-9]:[0-5][0-9]:[0-5][0-9]$");
        Matcher m = p.matcher(string);
        return m.matches();
    }

    /**
     * Cards shorter than 16 characters fail. The failure message tells an empty input, a non-digit
     * body and a wrong check digit apart, and success has an empty message.
     */
    public static final Pair<Boolean, String> checkBankCard(String bankCard) {
        boolean isEmpty = TextUtils.isEmpty(bankCard);
        if (isEmpty) {
            return new Pair<>(false, "银行卡号不能为空");
        } else {
            int length = bankCard.length();
            if (length < 16) {
                return new Pair<>(false, "银行卡号长度不合规范");
            } else {
                // Drops the last character, which is the check digit, and computes the expected
                // digit from the remaining body.
                String rawBankCard = bankCard.substring(0, bankCard.length() - 1);
                char checkDigit = calculateLuhnCheckDigit(rawBankCard);
                if ('N' == checkDigit) {
                    return new Pair<>(false, "银行卡号仅允许输入数字");
                } else {
                    boolean result = bankCard.charAt(bankCard.length() - 1) == checkDigit;
                    return result ? new Pair<>(true, "") : new Pair<>(result, "银行卡号不合法");
                }
            }
        }
    }

    public static final boolean isDigitsOnly(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern p = Pattern.compile("^[0-9]*$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Returns 'N' when the input is not all digits, otherwise the Luhn check digit for the input.
     * Starting at the rightmost digit, every other digit is doubled, with the digits of any
     * product of 10 or more added. Example: body 7992739871 sums to 67, and 10 - 7 gives '3'.
     */
    private static final char calculateLuhnCheckDigit(String number) {
        if (!number.matches("\\d+")) {
            return 'N';
        }
        char[] product = number.trim().toCharArray();

        int total = 0;
        int pos = 0;

        for (int i = product.length - 1; i >= 0; i--) {
            int digit = product[i] - 0x30;
            if (pos % 2 == 0) {
                digit *= 2;
                if (digit < 10) {
                    total += digit;
                } else {
                    total += digit / 10 + digit % 10;
                }
            } else {
                total += digit;
            }
            pos++;
        }
        if (0 == total % 10) {
            return '0';
        } else {
            return (char) (0x30 + (10 - (total % 10)));
        }
    }

    /**
     * 验证身份证是否合法
     */
    public static final Pair<Boolean, String> checkIdCard(CharSequence s) {
        Pair<Boolean, String> check = checkIdCardFormat(s);
        if (!check.getFirst()) {
            return check;
        } else {
            String[] VALIDATECODEARR = {"1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2"};
            int[] WEIGHTFACTOR = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int idSum = 0;
            int accZ = 0;
            for (accZ = 0; accZ < 17; ++accZ) {
                // Each of the first 17 characters is a digit here, since the format regex accepted
                // them, so parseInt cannot fail.
                idSum += Integer.parseInt(String.valueOf(s.charAt(accZ))) * WEIGHTFACTOR[accZ];
            }

            accZ = idSum % 11;
            // idSum % 11 indexes the code table: a sum of 100 gives index 1 and the expected
            // character "0". equalsIgnoreCase lets an uppercase X match "x".
            boolean checkPass = String.valueOf(s.charAt(17)).equalsIgnoreCase(VALIDATECODEARR[accZ]);
            check.setFirst(checkPass);
            check.setSecond(checkPass ? "校验通过" : "身份证号码错误");
            return check;
        }
    }

    /**
     * 验证身份证号的格式是否正确 18位
     */
    public static final Pair<Boolean, String> checkIdCardFormat(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return new Pair<>(false, "身份证号码为空");
        } else if (18 != s.length()) {
            return new Pair<>(false, "身份证号码长度错误");
        } else {
            Pattern pattern = Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|[a-z]|[A-Z])$");
            boolean matches = pattern.matcher(s).matches();
            return new Pair<>(matches, matches ? null : "身份证号码格式错误");
        }
    }

    /**
     * 验证日期格式:yyyyMMdd和出生日期的合法性,并与当前时间比较
     */
    public static final Pair<Boolean, String> checkBirthDate(String birthDateStr) {
        return checkBirthDate(birthDateStr, false);
    }

    /**
     * 验证日期格式:yyyyMMdd和出生日期的合法性,可选是否比较当前时间
     */
    public static final Pair<Boolean, String> checkBirthDate(String birthDateStr, boolean onlyDate) {
        // Example: 20000230 passes the format checks but fails isValidDate, since 2000 has 29 days
        // in February.
        if (TextUtils.isEmpty(birthDateStr)) {
            return new Pair<>(false, "出生日期为空");
        } else if (8 != birthDateStr.length() || !isDigitsOnly(birthDateStr)) {
            return new Pair<>(false, "出生日期格式错误");
        } else {
            boolean isLegalDate = false;
            int year = Integer.valueOf(birthDateStr.substring(0, 4));
            int month = Integer.valueOf(birthDateStr.substring(4, 6));
            int day = Integer.valueOf(birthDateStr.substring(6));
            isLegalDate = isValidDate(year, month, day);
            if (isLegalDate && !onlyDate) {
                Calendar cal = Calendar.getInstance();
                int year1 = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to compare with the parsed month.
                int month1 = cal.get(Calendar.MONTH) + 1;
                int day1 = cal.get(Calendar.DAY_OF_MONTH);
                // Rejects any date after today. Today itself is still legal.
                if (year > year1 || year == year1 && month > month1 || year == year1 && month == month1 && day > day1) {
                    isLegalDate &= false;
                }
            }

            return new Pair<>(isLegalDate, isLegalDate ? "出生日期合法" : "出生日期不合法");
        }
    }

    /**
     * 判断是否是合法的日期yyyy-MM-dd
     */
    public static final boolean isValidDate(int year, int month, int day) {
        boolean isValidDate = false;
        // Gregorian rule: 2000 is a leap year and 1900 is not. The year value itself is never
        // range-checked.
        boolean isLeapYear = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                if (1 <= day && day <= 31) {
                    isValidDate = true;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                if (1 <= day && day <= 30) {
                    isValidDate = true;
                }
                break;
            case 2:
                if (isLeapYear) {
                    if (1 <= day && day <= 29) {
                        isValidDate = true;
                    } else {
                        isValidDate = false;
                    }
                } else if (1 <= day && day <= 28) {
                    isValidDate = true;
                } else {
                    isValidDate = false;
                }
                break;
            // Months outside 1-12 are invalid whatever the day.
            default:
                isValidDate = false;
                break;
        }
        return isValidDate;
    }
}
