/*
 * Keeps emoji out of an EditText. An InputFilter rebuilds each inserted text without the code
 * points isEmoji flags, and it is appended to the field's existing filters, which stay in place.
 */
package com.cysavan.publiclib.utils;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Drops emoji from what is typed or pasted into a field.
 */
public class InputFilterProhibitEmoji {

    private static final InputFilter EMOJI_FILTER = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        // Walks by code point so surrogate pairs are kept or dropped whole; typing "a😀b" inserts
        // "ab".
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(source, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                changed = true;
            } else {
                kept.append(source, i, i + count);
            }
            i += count;
        }
        // Null tells the framework to keep the source as typed, spans included; a replacement is
        // returned only when something was dropped.
        return changed ? kept.toString() : null;
    };

    private static boolean isEmoji(int codePoint) {
        int type = Character.getType(codePoint);
        // A broad test: every code point above U+FFFF counts, as do symbol characters, variation
        // selectors and the zero-width joiner that glues emoji sequences.
        return Character.isSupplementaryCodePoint(codePoint)
                || type == Character.OTHER_SYMBOL
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D;
    }

    public static void setProhibitEmoji(EditText editText) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = EMOJI_FILTER;
        editText.setFilters(filters);
    }
}
