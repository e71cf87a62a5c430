package com.cysavan.imui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpPatternUtil {
    /**
     * An http(s) link up to the first character that can't stand in a URL (a space, a Chinese
     * character, a quote ...); a trailing dot or comma belongs to the sentence.
     */
    private static final Pattern URL_PATTERN =
            Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");

    private HttpPatternUtil() {
    }

    /**
     * @return the first link in text, or text itself when it holds none
     */
    public static String getUrlByStr(String text) {
        Matcher matcher = URL_PATTERN.matcher(text);
        // Text without a link comes back whole, so callers can't tell the two cases apart. A null
        // text throws.
        return matcher.find() ? matcher.group() : text;
    }
}
