/*
 * Shows the image files of the setting manager's channel directory in a ViewPager2, one page per
 * file, with an "n/total" counter. initView gives the pager an ImageAdapter over the still-empty
 * mImages list, plus a page callback that refreshes the counter. initData fills that same list,
 * notifies the adapter, jumps to the requested page and writes the first counter.
 */
package com.cysavan.presentation.ui.activity

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.utils.FileBrowserUtils
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File

/**
 * 查看大图：通话中收到的图片，左右滑动切换，从 "image_position" 指定的那张开始
 */
class ImageDetailsActivity : BaseActivity() {

    override var TAG = "ImageDetailsActivity"

    /**
     * Shared by reference with ImageAdapter: filled in initData, then read by the adapter and by
     * showIndex.
     */
    private val mImages = ArrayList<File>()

    override fun getLayoutId(): Int = R.layout.activity_image_details

    override fun initView() {
        findViewById<ViewPager2>(R.id.vp_image).adapter = ImageAdapter(mImages)
        findViewById<ViewPager2>(R.id.vp_image).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showIndex(position)
            }
        })
    }

    override fun initData() {
        val dir = LeiaBoxUtils.getSettingManager().channelDir
        // Keeps only entries that are not directories and whose name ends in a listed image
        // suffix, in the order the list call returns them.
        FileBrowserUtils.getFileListByDirPath(dir).forEach {
            if (!it.isDirectory && isImage(it.name)) mImages.add(it.file)
        }
        // The adapter was built over the then-empty list, so it has to be told the list grew, or
        // the pager shows no pages.
        findViewById<ViewPager2>(R.id.vp_image).adapter?.notifyDataSetChanged()
        // An index outside the list is ignored and the pager stays on page 0: for example 5 with 3
        // images, or any index when no image was found.
        val position = intent.getIntExtra("image_position", 0)
        if (position in mImages.indices) {
            findViewById<ViewPager2>(R.id.vp_image).setCurrentItem(position, false)
        }
        // Reads currentItem back, so the counter matches the page actually shown even when the
        // requested index was rejected.
        showIndex(findViewById<ViewPager2>(R.id.vp_image).currentItem)
    }

    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )
    }

    private fun showIndex(position: Int) {
        // position is 0-based, so page 0 of 3 reads "1/3". An empty list reads "0/0" rather than
        // "1/0".
        findViewById<TextView>(R.id.tv_image_index).text =
            if (mImages.isEmpty()) "0/0" else "${position + 1}/${mImages.size}"
    }

    private fun isImage(name: String): Boolean {
        // Lower-cased first, so "PHOTO.JPG" matches ".jpg".
        val lower = name.lowercase()
        return IMAGE_SUFFIXES.any { lower.endsWith(it) }
    }

    private class ImageAdapter(private val images: List<File>) : RecyclerView.Adapter<ImageAdapter.Holder>() {
        class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val imageView = ImageView(parent.context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            /**
             * Scales the whole image to fit the page and keeps its aspect ratio.
             */
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            return Holder(imageView)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Glide loads the file asynchronously into the recycled ImageView, replacing any
            // earlier load on that view.
            Glide.with(holder.imageView).load(images[position]).into(holder.imageView)
        }

        override fun getItemCount(): Int = images.size
    }

    companion object {
        private val IMAGE_SUFFIXES = arrayOf(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp")
    }
}
