/*
 * Draws one contact's avatar into a NiceImageView cell of a nine-grid image view. Each call first
 * rescales the app resources' density to a design width. With no avatar URL, it clears any pending
 * Glide load on the view and seeds the view with the contact's name. Otherwise it loads the avatar
 * as a bitmap from its absolute URL, minus any query string, into a custom target that shows a
 * default portrait on failure.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView

import me.jessyan.autosize.AutoSizeCompat

class AvatarImageAdapter : LQRNineGridImageViewAdapter<EntityOuterClass.Entity.ContactBaseInfo>() {
    override fun onDisplayImage(
        context: Context,
        imageView: NiceImageView,
        contact: EntityOuterClass.Entity.ContactBaseInfo
    ) {
        // The density conversion acts on the application context's resources, not on the context
        // passed in.
        val pad = DeviceUtil.isPad(LeiaBoxUtils.getContext())
        if (pad) {
            AutoSizeCompat.autoConvertDensity(
                LeiaBoxUtils.getContext().resources,
                640f, true
            )
        } else {
            AutoSizeCompat.autoConvertDensity(
                LeiaBoxUtils.getContext().resources,
                360f, true
            )
        }
        if (contact.avatarUrl.isNullOrEmpty()) {
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(imageView)
            imageView.setTextSeed(contact.name)
        } else {
            // Example: a resolved URL ending in a.png?v=2 is cut at the question mark to end in
            // a.png, so URLs that differ only in their query load from one address.
            var url = LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(contact.avatarUrl)
            // Strip the query string from the avatar URL
            val avatarKey = url.indexOf("?")
            if (avatarKey != -1) {
                url = url.substring(0, avatarKey)
            }
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .asBitmap()
                .load(url)
                .override(100, 100)
                .into(object : CustomViewTarget<NiceImageView, Bitmap?>(imageView) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        imageView.setImageResource(R.drawable.default_portrait)
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {

                        imageView.setImageBitmap(resource)

                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }
                })
        }
    }
}
