package com.cysavan.imui.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The chat screen opens a link from the text after the first "http" of a message.
 */
public class HttpPatternUtilTest {

    @Test
    public void linkEndsWhereTheUrlCharactersEnd() {
        assertEquals("https://docs.example/o/a1?b=2&c=%20",
                HttpPatternUtil.getUrlByStr("https://docs.example/o/a1?b=2&c=%20 please look"));
        assertEquals("http://example.org/path",
                HttpPatternUtil.getUrlByStr("http://example.org/path，谢谢"));
        assertEquals("http://example.org/a", HttpPatternUtil.getUrlByStr("http://example.org/a."));
        assertEquals("httpnothing", HttpPatternUtil.getUrlByStr("httpnothing"));
    }
}
