package com.cysavan.publiclib.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Covers both half-width and full-width punctuation. find() matches anywhere in the text.
     */
    private static final Pattern SPECIAL_CHARACTER =
            Pattern.compile("[\\\\/:*?\"<>|`~!@#$%^&+=\\[\\]{};',！￥……（）【】‘’；：”“。，、？]");

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Length with every character outside ASCII counted twice, so a Chinese character weighs two
     * letters.
     */
    public static int computeStringLength(String text) {
        if (text == null) return 0;
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 units, so a character outside the BMP, such as most emoji, counts 4.
            // "a中" gives 3.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * Whether the text holds a character that is not allowed in names: punctuation, symbols and
     * the characters a file name can't hold.
     */
    public static boolean checkSpecialCharacter(String text) {
        return text != null && SPECIAL_CHARACTER.matcher(text).find();
    }

    /**
     * What a text avatar shows for a name: its last two characters for a Chinese name, else its
     * first letter in upper case.
     */
    public static String getAvatarShowString(String name) {
        if (TextUtils.isEmpty(name)) return "";
        String trimmed = name.trim();
        if (trimmed.isEmpty()) return "";
        if (Character.UnicodeScript.of(trimmed.codePointAt(0)) == Character.UnicodeScript.HAN) {
            // Counts chars, not code points. A three-character name gives its last two characters.
            return trimmed.length() > 2 ? trimmed.substring(trimmed.length() - 2) : trimmed;
        }
        // Takes the whole first code point, so a surrogate pair is never split.
        return trimmed.substring(0, Character.charCount(trimmed.codePointAt(0))).toUpperCase();
    }

    /**
     * The text cut into pieces of at most maxLength characters, in order.
     */
    public static List<String> getStrList(String text, int maxLength) {
        List<String> list = new ArrayList<>();
        if (text == null) return list;
        // maxLength must be positive, since with 0 start never advances. For example, "abcde" with
        // 2 gives "ab", "cd", "e", and empty text gives an empty list.
        for (int start = 0; start < text.length(); start += maxLength) {
            list.add(text.substring(start, Math.min(text.length(), start + maxLength)));
        }
        return list;
    }
}
