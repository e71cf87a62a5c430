/*
 * Subclasses implement onDisplayImage to load item t into one cell. generateImageView builds each
 * cell as a NiceImageView that crops its image to fill the cell and can be overridden for another
 * cell type.
 */
package com.cysavan.presentation.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.cysavan.publiclib.widget.NiceImageView;

/**
 * Fills the cells of a {@link com.cysavan.presentation.ui.widget.LQRNineGridImageView}, one item
 * per cell.
 */
public abstract class LQRNineGridImageViewAdapter<T> {

    public abstract void onDisplayImage(Context context, NiceImageView imageView, T t);

    public NiceImageView generateImageView(Context context) {
        NiceImageView imageView = new NiceImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
