/*
 * Fixed opaque ARGB pen colours, and a lookup that cycles through the five of them by index.
 */
package com.cysavan.publiclib.entity.media;

/**
 * 画笔颜色列表
 */
public class PenColor {

    public static final int PEN_RED = 0xffeb5841;//红色
    public static final int PEN_GREEN = 0xff6fde8d;//绿色
    public static final int PEN_PURPLE = 0xff736fde;//紫色
    public static final int PEN_BLUE = 0xff47b3ff;//蓝色
    public static final int PEN_YELLOW = 0xfff9de4a;//黄色

    /**
     * 根据下标标记，返回自定义的颜色
     */
    public static int getColorByIndex(int index) {
        // Java keeps the sign of index in %, so index -1 gives -1, matches no case and ends at
        // PEN_RED below; index 7 gives 2, yellow.
        switch (index % 5) {
            case 0:  //蓝色
                return PEN_BLUE;
            case 1:  //绿色
                return PEN_GREEN;
            case 2:  //黄色
                return PEN_YELLOW;
            case 3:   //红色
                return PEN_RED;
            case 4: //紫色
                return PEN_PURPLE;
        }

        return PEN_RED;
    }
}
