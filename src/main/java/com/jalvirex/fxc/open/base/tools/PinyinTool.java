/*
 * Converts Chinese characters in a string to Hanyu Pinyin with pinyin4j and passes other
 * characters through unchanged. One toneless format object is shared by all calls on an instance,
 * and each conversion call overwrites its case setting. The string form joins the first reading of
 * each character. The array form keeps every reading per character index, and convertDuoYinZi uses
 * it to swap characters whose reading appears in a caller-supplied map.
 */
package com.jalvirex.fxc.open.base.tools;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转化为拼音工具
 */
public class PinyinTool {

    /* 输出格式*/
    HanyuPinyinOutputFormat format = null;

    /* 输出类型 */
    public enum Type {

        UPPERCASE,//全部大写

        LOWERCASE,//全部小写

        FIRSTUPPER//首字母大写
    }

    /**
     * 构造方法，默认输出格式
     */
    public PinyinTool() {
        // Starts as uppercase without tone marks. Every toPinYin overload that takes a Type resets
        // the case before converting.
        format = new HanyuPinyinOutputFormat();
        // 设置大小写格式
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        // 设置声调样式
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 将字符串(英文、数字、中文混合)中的汉字转化为全部大写拼音
     *
     * @param src 原始字符串
     * @return java.lang.String 转换后的字符串
     */
    public String toPinYin(String src) throws BadHanyuPinyinOutputFormatCombination {
        // Uses an empty separator, so converted syllables are joined directly.
        return toPinYin(src, "", Type.UPPERCASE);
    }

    /**
     * 将字符串(英文、数字、中文混合) 中的汉字转化为全部大写拼音
     *
     * @param src 原始字符串
     * @param separator 间隔符
     * @return String 转换后的拼音字符串
     * @throws BadHanyuPinyinOutputFormatCombination 拼音转换异常
     */
    public String toPinYin(String src, String separator) throws BadHanyuPinyinOutputFormatCombination {
        return toPinYin(src, separator, Type.UPPERCASE);
    }

    /**
     * 将字符串(英文、数字、中文混合) 中的汉字转化为指定类型拼音
     *
     * @param src 原始字符串
     * @param separator 间隔符
     * @param type 拼音类型
     * @return String 转换后的拼音字符串
     * @throws BadHanyuPinyinOutputFormatCombination 拼音转换异常
     */
    public String toPinYin(String src, String separator, Type type) throws BadHanyuPinyinOutputFormatCombination {
        // Null or whitespace-only input returns an empty string.
        if (src == null || src.trim().length() == 0) {
            return "";
        }
        // 根据类型确定大小写
        if (type == Type.UPPERCASE) {
            // LOWERCASE and FIRSTUPPER both convert in lowercase; FIRSTUPPER capitalises the first
            // letter afterwards.
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        } else {
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        }
        String pinyin = "";
        for (int i = 0; i < src.length(); i++) {
            char srcChar = src.charAt(i);

            // Characters with code 128 or below are copied unchanged, and so are higher characters
            // that pinyin4j cannot map.
            if (srcChar <= 128) {
                // 非中文直接输出
                pinyin += srcChar;
            } else {
                // 将汉字转换为拼音
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(srcChar, format);
                if (pinyinArray == null) {
                    pinyin += srcChar;
                } else {
                    // 根据类型确定返回拼音
                    String py = pinyinArray[0];
                    // Only the first reading is used. The separator follows each converted
                    // character unless it is the last character of src; copied characters get
                    // none. Example: "中a国" with "-" and UPPERCASE gives "ZHONG-aGUO".
                    if (type != Type.FIRSTUPPER) {
                        py = pinyinArray[0];
                    } else {
                        py = pinyinArray[0].toUpperCase().charAt(0) + py.substring(1);
                    }
                    // 增加分割符
                    pinyin += py + (i == src.length() - 1 ? "" : separator);
                }
            }
        }
        // trim removes leading and trailing whitespace, including whitespace that came from copied
        // input.
        return pinyin.trim();
    }


    /**
     * 将字符串(英文、数字、中文混合) 中的汉字转化为指定类型拼音
     *
     * @param src 原始字符串
     * @param type 拼音类型
     *  返回拼音二级数组
     * @throws BadHanyuPinyinOutputFormatCombination 拼音转换异常
     */
    public String[][] toPinYin(String src, Type type) throws BadHanyuPinyinOutputFormatCombination {
        // Returns null, not an empty array, for null or blank input.
        if (src == null || src.trim().length() == 0) {
            return null;
        }
        // 根据类型确定大小写
        if (type == Type.UPPERCASE) {
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        } else {
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        }
        // Row i always matches character i of src, and convertDuoYinZi relies on this to look
        // characters up by the same index.
        String[][] pinyin = new String[src.length()][];
        for (int i = 0; i < src.length(); i++) {
            char srcChar = src.charAt(i);

            if (srcChar <= 128) {
                pinyin[i] = new String[]{String.valueOf(srcChar)};
                // 非中文直接输出因为这里的拼音都采用了字符串，这个就也使用字符串表示
            } else {
                // 将汉字转换为拼音
                String[] pys = PinyinHelper.toHanyuPinyinStringArray(srcChar, format);
                if (pys == null) {
                    pinyin[i] = new String[]{String.valueOf(srcChar)};
                } else {
                    // 根据类型确定返回拼音
                    if (type != Type.FIRSTUPPER) {
                        // Holds every reading pinyin4j returns. Because tones are removed,
                        // readings that differ only in tone appear as repeated entries.
                        pinyin[i] = pys;
                    } else {
                        String[] ps = new String[pys.length];
                        for (int j = 0; j < pys.length; j++) {
                            // Capitalises each reading separately, for example "xing" becomes
                            // "Xing".
                            ps[j] = pys[j].toUpperCase().charAt(0) + pys[j].substring(1);
                        }
                        pinyin[i] = ps;
                    }
                }
            }
        }
        return pinyin;
    }

    /**专门手动修正多音字
     * @param str 被转换的字符串
     * @param autoMap 多音字对应的能表示拼音的字符映射，结构为key为多音字拼音 value为想要通过搜索的属于多音字的字符串
     * @return
     */
    public String convertDuoYinZi(String str, Map<String,String> autoMap) {
        // Replaces each character by the value autoMap gives for any of its lowercase readings,
        // and keeps the character when no reading is a key. Example: with readings [a, b] where
        // only b is a key, the character becomes autoMap.get(b).
        String[][] pinyinData = null;
        StringBuilder builder=new StringBuilder();
        //多音字拼音转换
        try {
            pinyinData = toPinYin(str, Type.LOWERCASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blank input, or a conversion that threw, returns str unchanged.
        if (pinyinData == null) {
            builder=new StringBuilder(str);
        }else{
            for (int idx = 0; idx < pinyinData.length; idx++) {
                String[] lists=pinyinData[idx];
                // 非汉字保持不变
                if (lists != null) {
                    boolean result=false;
                    // If several distinct readings match, every mapped value is appended, so one character
                    // can expand to more than one value.
                    for (String l : new LinkedHashSet<>(Arrays.asList(lists))) {
                        // 包含拼音做处理
                        if (autoMap.containsKey(l)) {
                            result=true;
                            builder.append(autoMap.get(l));
                        }
                    }
                    if (!result) {
                        // Looking up idx in str is correct because rows line up one-to-one with
                        // characters.
                        builder.append(str.charAt(idx));
                    }
                } else {
                    builder.append(str.charAt(idx));
                }
            }
        }
        return builder.toString();
    }
}
