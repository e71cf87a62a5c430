/*
 * Supplies ViewPager pages of icon grids, one page per ImageItem given to addAll. Each page is
 * built on demand in instantiateItem. It reads the asset pictures of a folder named after the page
 * index and shows them in a five-column grid through SlamImageAdapter. It also caches the path
 * list, so getAssetImagePath can map a tab and grid position back to a path. Grid taps are
 * forwarded to the outer listener as page index and icon position.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.tablayout.ImageItem
import com.cysavan.presentation.utils.AssetsUtils
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils

import java.util.ArrayList
import java.util.LinkedHashMap

class TabPagerAdapter : PagerAdapter() {
    /**
     * Its size sets the page count. instantiateItem never reads the items, so pages depend only on
     * their index.
     */
    private var mItems: List<ImageItem> = mutableListOf()
    interface ItemClickListener{
        fun onItemClick(tab: Int, position: Int)
    }
    private var itemClickListener:ItemClickListener? = null
    fun setItemClickListener(listener: ItemClickListener){
        itemClickListener = listener
    }

    private val TAG = "TabPagerAdapter"
    /**
     * Path lists keyed by page index. An entry is written when its page is built and stays after
     * the page is destroyed. Rebuilding a page overwrites its entry.
     */
    private val mResourcePath: LinkedHashMap<Int,ArrayList<String>> = linkedMapOf()
    private fun loadAssetPicture(context: Context, position: Int): ArrayList<String> {
        val result = arrayListOf<String>()
        AssetsUtils.getAssetPicPath(
            context.applicationContext,
            "slam_res/icons_$position/",
            "icon_slam_tools_",
            ".png"
        ).forEach {
            // Each returned name is prefixed with the android_asset file URI of the page's folder,
            // so the image loader can open it as a file path.
            result.add("file:///android_asset/slam_res/icons_$position/$it")
        }
        XLog.i(TAG, "assets image size: ${result.size}")
        return result
    }


    fun addAll(items: Array<ImageItem>) {
        // Wraps the array as a list view and does not notify the pager, so the count changes only
        // when the pager next asks.
        mItems = items.asList()
    }


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page object is the inflated view itself, exactly as instantiateItem returns it.
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun getAssetImagePath(tab: Int, position: Int):String {
        // For a tab whose page was never built this returns the string "null". A position outside
        // a built tab's list throws.
        return mResourcePath[tab]?.get(position).toString()
    }

    override fun getCount(): Int {
        return mItems.size
    }

    fun getImageItem(position: Int): ImageItem {
        return mItems[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.layout_page, container, false)
        val rv = view.findViewById<RecyclerView>(R.id.rv_pw)
        // Five icons per grid row.
        rv.layoutManager = GridLayoutManager(container.context,5)
        val adapter = SlamImageAdapter(HiGlideApp.with(LeiaBoxUtils.getContext()))
        rv.adapter = adapter
        val result = loadAssetPicture(container.context, position)
        mResourcePath[position] = result
        adapter.setList(result)
        adapter.setItemClickListener(object : SlamImageAdapter.ItemClickListener{
            override fun onItemClick(pos: Int) {
                // A tap on a row without a valid adapter position is dropped.
                if (pos == RecyclerView.NO_POSITION) return
                itemClickListener?.onItemClick(position,pos)
            }

        })
        container.addView(view)
        return view
    }
}
