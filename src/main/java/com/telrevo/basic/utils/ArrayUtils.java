package com.telrevo.basic.utils;

/**
 * 数组工具类
 */
@SuppressWarnings("rawtypes")
public class ArrayUtils {
    /**
     * Static helpers only; reflection-based construction fails here as well.
     */
    private ArrayUtils() {
        throw new AssertionError();
    }

    /**
     * 判断某些数组是否为空
     * 
     * @param os 数组
     * @return 数组为null或长度为0时返回true
     */
    public static <V> boolean isEmpty(V[] os) {
        return os == null || os.length == 0;
    }

    /**
     * 获取数组中返回指定对象的之前的对象，若没有找到指定对象，则返回默认值
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param defaultValue 若没有找到，返回的默认值
     * @param isLoop 若指定对象位于首位时，设置是否循环向前
     * @return 指定对象的前一个对象
     */
    public static <V> V getLast(V[] os, V source, V defaultValue, boolean isLoop) {
        // 判断数组是否为空
        if (isEmpty(os)) {
            return defaultValue;
        }

        // 首先需要找到该对象的index，若未找到直接返回
        int index = -1;
        // Matching uses ObjectUtils.isEquals, so a null source can match a null element; only the
        // first match counts, so duplicates resolve to the earliest index.
        for (int i = 0; i < os.length; i++) {
            if (ObjectUtils.isEquals(source, os[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        }

        // 同index = 0，若为0则要判断是否循环
        if (index == 0) {
            // With isLoop, the first element wraps to the last, e.g. {a,b,c} with source a gives
            // c.
            return isLoop ? os[os.length - 1] : defaultValue;
        } else {
            return os[index - 1];
        }
    }

    /**
     * 获取数组中返回指定对象的之后的对象，若没有找到指定对象，则返回默认值
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param defaultValue 若没有找到，返回的默认值
     * @param isLoop 若指定对象位于末位时，设置是否循环向后
     * @return 指定对象的后一个对象
     */
    public static <V> V getNext(V[] os, V source, V defaultValue, boolean isLoop) {
        // 判断数组是否为空
        if (isEmpty(os)) {
            return defaultValue;
        }

        // 首先需要找到该对象的index，若未找到直接返回
        int index = -1;
        for (int i = 0; i < os.length; i++) {
            if (ObjectUtils.isEquals(source, os[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        }

        // 如果是最后一个，这里需要判断是否循环了
        if (index == os.length - 1) {
            // With isLoop, the last element wraps to the first, e.g. {a,b,c} with source c gives
            // a.
            return isLoop ? os[0] : defaultValue;
        } else {
            return os[index + 1];
        }
    }

    /**
     * 获取数组中返回指定对象的之前的对象，若没有找到指定对象，则返回null
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param isLoop 若指定对象位于首位时，设置是否循环向前
     * @return 指定对象的前一个对象
     */
    public static <V> V getLast(V[] os, V source, boolean isLoop) {
        return getLast(os, source, null, isLoop);
    }

    /**
     * 获取数组中返回指定对象的之前的对象，若没有找到指定对象，则返回默认值
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param defaultValue 若没有找到，返回的默认值
     * @param isLoop 若指定对象位于首位时，设置是否循环向前
     * @return 指定对象的前一个对象
     */
    public static long getLast(long[] os, long source, long defaultValue, boolean isLoop) {
        // Unlike the object version, an empty primitive array throws instead of returning the
        // default, and a null array fails on the length read.
        if (os.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        // The array is boxed first so the generic search and wrap rules apply unchanged.
        return getLast(ObjectUtils.transformLongArray(os), source, defaultValue, isLoop);
    }

    /**
     * 获取数组中返回指定对象的之后的对象，若没有找到指定对象，则返回null
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param isLoop 若指定对象位于末位时，设置是否循环向后
     * @return 指定对象的后一个对象
     */
    public static <V> V getNext(V[] os, V source, boolean isLoop) {
        return getNext(os, source, null, isLoop);
    }

    /**
     * 获取数组中返回指定对象的之后的对象，若没有找到指定对象，则返回默认值
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param defaultValue 若没有找到，返回的默认值
     * @param isLoop 若指定对象位于末位时，设置是否循环向后
     * @return 指定对象的后一个对象
     */
    public static long getNext(long[] os, long source, long defaultValue, boolean isLoop) {
        // Same precondition as getLast: an empty array throws and a null array fails.
        if (os.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformLongArray(os), source, defaultValue, isLoop);
    }

    /**
     * 获取数组中返回指定对象的之前的对象，若没有找到指定对象，则返回默认值
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param defaultValue 若没有找到，返回的默认值
     * @param isLoop 若指定对象位于首位时，设置是否循环向前
     * @return 指定对象的前一个对象
     */
    public static int getLast(int[] os, int source, int defaultValue, boolean isLoop) {
        // Same precondition as the long version: an empty array throws and a null array fails.
        if (os.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtils.transformIntArray(os), source, defaultValue, isLoop);
    }

    /**
     * 获取数组中返回指定对象的之后的对象，若没有找到指定对象，则返回默认值
     * 
     * @param os 数组
     * @param source 指定的源对象
     * @param defaultValue 若没有找到，返回的默认值
     * @param isLoop 若指定对象位于末位时，设置是否循环向后
     * @return 指定对象的后一个对象
     */
    public static int getNext(int[] os, int source, int defaultValue, boolean isLoop) {
        // Same precondition as the long version: an empty array throws and a null array fails.
        if (os.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformIntArray(os), source, defaultValue, isLoop);
    }
}
