/*
 * Four pen stroke widths, from the thinnest, SIZE1 at 2, to the thickest, SIZE4 at 20.
 */
package com.cysavan.publiclib.entity.media;

/**
 * 画笔尺寸
 */
public class PenSize {

    public static final int SIZE1 = 2;   //最细
    public static final int SIZE2 = 6;
    public static final int SIZE3 = 10;
    public static final int SIZE4 = 20;      //最粗
}
