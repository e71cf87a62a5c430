package com.telrevo.basic.utils;

public class StringUtils {

    private StringUtils() {
        throw new AssertionError();
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return true for null, "" or whitespace only
     */
    public static boolean isBlank(CharSequence str) {
        // trim drops only characters up to U+0020, so a string of non-breaking spaces is not
        // blank.
        return str == null || str.toString().trim().length() == 0;
    }
}
