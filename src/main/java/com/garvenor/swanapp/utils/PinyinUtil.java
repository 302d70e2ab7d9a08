/*
 * Converts text to toneless lowercase pinyin with pinyin4j, one character at a time, and derives
 * an index letter from the first character. A small override table settles the reading of certain
 * characters before the library is consulted.
 */
package com.garvenor.swanapp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音
 */
public class PinyinUtil {

    /**
     * 地名里多音字的读音（pinyin4j 把别的读音排在前面）
     */
    private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();

    static {
        PLACE_READINGS.put('长', "chang");
        PLACE_READINGS.put('重', "chong");
        PLACE_READINGS.put('厦', "xia");
    }

    /**
     * 全拼（小写），非汉字原样转小写
     */
    public static String getPingYin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        // Readings are joined with no separator between characters.
        for (char c : text.toCharArray()) {
            if (PLACE_READINGS.containsKey(c)) {
                pinyin.append(PLACE_READINGS.get(c));
                continue;
            }
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // The first reading that pinyin4j gives is used. When it gives none, as for
            // non-Chinese characters, the character itself is kept in lowercase.
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toLowerCase());
        }
        return pinyin.toString();
    }

    /**
     * 首字的拼音首字母（大写 A-Z），不是字母时为 "#"
     */
    public static String getPinYinHeadChar(String text) {
        // Only the first character is converted, and null or empty text gives "#".
        String pinyin = text == null || text.isEmpty() ? "" : getPingYin(text.substring(0, 1));
        char head = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        // For example, "长沙" gives "chang" and so 'C', while "3G" gives "3" and so "#".
        return head >= 'A' && head <= 'Z' ? String.valueOf(head) : "#";
    }
}
