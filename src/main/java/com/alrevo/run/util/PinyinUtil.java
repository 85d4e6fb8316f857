/*
 * Converts a string to lowercase toneless pinyin with pinyin4j. Characters above 128 become their
 * first pinyin reading, and other characters are kept as they are.
 */
package com.alrevo.run.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtil {
    /**
     * 不带声调
     */
    public static String toPinyin(String s) {
        StringBuffer resultBuffer = new StringBuffer();

        char[] chars = s.toCharArray();
        HanyuPinyinOutputFormat pinyinOutputFormat = new HanyuPinyinOutputFormat();

        // 输出设置，大小写，音标方式
        pinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < chars.length; i++) {
            // Only characters above 128 go to pinyin4j; ASCII letters, digits and punctuation pass
            // through, so "北京a" gives "beijinga".
            if (chars[i] > 128) {
                try {
                    // Uses only the first reading of a character that has several. For a character
                    // with no pinyin, pinyin4j returns null, indexing it throws, and "#" is
                    // appended instead.
                    resultBuffer.append(PinyinHelper.toHanyuPinyinStringArray(chars[i], pinyinOutputFormat)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultBuffer.append("#");
                }
            } else {
                resultBuffer.append(chars[i]);
            }
        }
        return resultBuffer.toString();
    }
}
