/*
 * Static helpers for null-tolerant equality and for boxing primitive arrays; the private
 * constructor throws, so the class is never instantiated.
 */
package com.telrevo.basic.utils;

/**
 * 对象工具类
 */
public class ObjectUtils {

    private ObjectUtils() {
        throw new AssertionError();
    }

    /**
     * @return true when both are null or actual.equals(expected)
     */
    public static boolean isEquals(Object actual, Object expected) {
        // The identity check covers both null and the same object, so equals is only called on a
        // non-null actual.
        return actual == expected || (actual != null && actual.equals(expected));
    }

    /**
     * Boxes each element into a new array of the same length; a null source throws on
     * source.length.
     */
    public static Long[] transformLongArray(long[] source) {
        Long[] destin = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            destin[i] = source[i];
        }
        return destin;
    }

    public static Integer[] transformIntArray(int[] source) {
        Integer[] destin = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            destin[i] = source[i];
        }
        return destin;
    }
}
