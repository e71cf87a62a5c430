package com.cysavan.presentation.ui.widget.tablayout

import androidx.annotation.DrawableRes

/**
 * A tab with a title and an icon
 */
data class ImageItem(val name: String, @DrawableRes val imageResId: Int)
