/*
 * Walks the text one char at a time. For each char it appends the first pinyin reading, or else
 * the letter in upper case if the char is an ASCII letter, or else the fallback.
 */
package com.valsafen.apphelp.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in upper-case pinyin without tones ("北京" gives "BEIJING"). Latin letters
 * stay, in upper case; any other character gives the fallback.
 */
public class SpellHelper {
    /**
     * Shared by all calls and configured once in the static block, before any use.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static String getSpell(String text, String fallback) {
        StringBuilder spell = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin;
            try {
                // Gives null for chars without a reading, such as digits and Latin letters.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin = null;
            }
            if (pinyin != null && pinyin.length > 0) {
                // A char with several readings gives several strings; only the first is used.
                spell.append(pinyin[0]);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                spell.append(Character.toUpperCase(c));
            } else {
                spell.append(fallback);
            }
        }
        return spell.toString();
    }
}
