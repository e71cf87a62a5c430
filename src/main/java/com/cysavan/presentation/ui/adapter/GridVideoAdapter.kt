/*
 * Shows each call participant's video View in a grid cell. The View list and userInfoList are kept
 * in step, so index i of each describes the same user. add, remove, update and removeAll change
 * both lists together. Because a cell's size depends on how many cells exist, they then choose
 * which rows to redraw from the new count. convert moves the video View into the cell, sets the
 * mic icon and name, and sizes the cell from VideoLayoutCalculator against a 16:9 area.
 * getGridLayoutManager gives matching span sizes, and payload binds refresh only the mic icon.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.utils.VideoLayoutCalculator
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.DrawableUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ScreenUtils

import java.util.concurrent.CopyOnWriteArrayList

import me.jessyan.autosize.AutoSizeCompat

class GridVideoAdapter(context: Context) :
    BaseQuickAdapter<View, GridVideoAdapter.VideoViewHolder>(R.layout.item_grid_video) {
    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * The screen area is shared by every instance and set only while it is zero, so the size found
     * by the first adapter created is kept.
     */
    companion object {
        private const val TAG = "GridVideoAdapter"
        var mScreenWidth: Int = 0
        var mScreenHeight: Int = 0
    }

    private val mAppContext: Context = context

    /**
     * Entry i holds the state of the View at data index i. Binds read it by
     * bindingAdapterPosition, so any change to one list must be matched in the other.
     */
    private val userInfoList =
        CopyOnWriteArrayList<EntityOuterClass.Entity.ChannelUserStateInfo>()

    private fun getLayoutRect(viewType: Int): VideoLayoutCalculator.LayoutRect {
        return VideoLayoutCalculator.getLayoutRect(mScreenWidth, mScreenHeight, viewType)
    }

    /**
     * Fits a 16:9 area to the screen whatever its orientation. For example, 2400x1080 gives 21600
     * > 17280, so the height is 1080 and the width is 1080*16/9 = 1920. A 1920x1200 screen gives
     * 17280 ≤ 19200, so the width is 1920 and the height is 1080.
     */
    private fun refreshSize() {
        val bigSize: Int
        val smallSize: Int
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            var wh = ScreenUtils.getScreenSize(mAppContext)
            if (wh[0] > wh[1]) {
                bigSize = wh[0]
                smallSize = wh[1]
            } else {
                bigSize = wh[1]
                smallSize = wh[0]
            }
            if (bigSize * 9 > smallSize * 16) {
                mScreenHeight = smallSize
                mScreenWidth = (smallSize * 16f / 9).toInt()
            } else {
                mScreenWidth = bigSize
                mScreenHeight = (bigSize * 9f / 16).toInt()
            }
        }
    }


    /**
     * Switches the resources density to a 640 (pad) or 360 design width before converting dp to
     * px, so the sizes follow that width. It pads the mic view by 5dp and returns the 12dp
     * drawable size and the 28dp view size for setMicParams.
     */
    private fun setMicPadding(holder: VideoViewHolder): Pair<Int, Int> {
        if (DeviceUtil.isPad(LeiaBoxUtils.getContext())) {
            AutoSizeCompat.autoConvertDensity(mAppContext.resources, 640f, false)
        } else {
            AutoSizeCompat.autoConvertDensity(mAppContext.resources, 360f, false)
        }
        val padding = DensityUtil.dp2px(mAppContext, 5f)
        val drawablesize = DensityUtil.dp2px(mAppContext, 12f)
        val imageSize = DensityUtil.dp2px(mAppContext, 28f)
        holder.itemView.findViewById<ImageView>(R.id.img_grid_mic).setPadding(
            padding,
            padding,
            padding,
            padding
        )

        return Pair(drawablesize, imageSize)
    }

    /**
     * Rescales whatever drawable the mic view holds at the time of the call, so the icon must be
     * set first, as both callers do.
     */
    private fun setMicParams(
        holder: VideoViewHolder,
        drawablesize: Int,
        imageSize: Int
    ) {
        val nDrawable = DrawableUtil.scaleImage(
            mAppContext,
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic).drawable,
            drawablesize,
            drawablesize
        )
        holder.itemView.findViewById<ImageView>(R.id.img_grid_mic).setImageDrawable(nDrawable)
        val paramsMic = holder.itemView.findViewById<ImageView>(R.id.img_grid_mic).layoutParams
        paramsMic.width = imageSize
        paramsMic.height = imageSize
        holder.itemView.findViewById<ImageView>(R.id.img_grid_mic).layoutParams = paramsMic
        holder.itemView.findViewById<TextView>(R.id.video_name).textSize = 14f
    }

    /**
     * Picks a layout type from the item count and this position, then applies the calculator's
     * cell size to the row and its video size to the video frame. Params are rewritten only when
     * the row size differs, or always when there are exactly five items.
     */
    private fun updateItemViewLayoutParams(position: Int, itemView: View) {
        val viewType: Int = VideoLayoutCalculator.getLayoutTypeHeadDown(itemCount, position)
        val rect = getLayoutRect(viewType)
        val parentParams = itemView.layoutParams
        val childGroup = itemView.findViewById<FrameLayout>(R.id.video_view)
        childGroup?.apply {
            val childParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            if (parentParams.width != rect.parentWidth || parentParams.height != rect.parentHeight || itemCount == 5) {
                parentParams.width = rect.parentWidth
                parentParams.height = rect.parentHeight
                itemView.layoutParams = parentParams
                childParams.width = rect.videoWidth
                childParams.height = rect.videoHeight
                // With more than four items, positions 0–2 align to the bottom of their cell and
                // later positions to the top, so the two rows meet in the middle. Otherwise the
                // video is centred vertically.
                var rule: Int = RelativeLayout.CENTER_VERTICAL
                if (itemCount > 4) {
                    rule =
                        if (position < 3) RelativeLayout.ALIGN_PARENT_BOTTOM else RelativeLayout.ALIGN_PARENT_TOP
                }
                XLog.i(
                    TAG,
                    "updateItemViewLayoutParams parent width: %d,parent height: %d, child width: %d, child height: %d, itemCount: %d",
                    parentParams.width, parentParams.height, childParams.width, childParams.height, itemCount
                )
                childParams.addRule(rule)
                layoutParams = childParams
            }
            XLog.i(
                TAG,
                "updateItemViewLayoutParams size=%d, position=%d,pw=%d,ph=%d,cw=%d,ch=%d,viewType=%d",
                itemCount,
                position,
                parentParams.width,
                parentParams.height,
                childParams.width,
                childParams.height,
                viewType
            )

        }
    }

    /**
     * Runs for payload binds. An open mic gets the layered voice icon with level volume*100,
     * capped at 10000: volume 45 gives 4500, and volume 120 gives 12000, which becomes 10000. A
     * closed mic gets the silence icon.
     */
    private fun updateMicView(holder: VideoViewHolder, volumn: Int) {
        val (drawablesize, imageSize) = setMicPadding(holder)
        val userInfo = userInfoList.get(holder.bindingAdapterPosition)
        if (userInfo.isMicOpen) {
            val layerDrawable = ContextCompat.getDrawable(
                LeiaBoxUtils.getContext(),
                R.drawable.icon_voice
            ) as LayerDrawable
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageDrawable(layerDrawable)
            val level = volumn * 100
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic).drawable.level =
                if (level > 10000) 10000 else level
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_grid_mic)
                .setImageResource(R.drawable.icon_voice_silence)
        }
        setMicParams(holder, drawablesize, imageSize)
    }

    /**
     * Runs after mAppContext is assigned, because property initializers and init blocks execute in
     * declaration order and refreshSize reads it.
     */
    init {
        refreshSize()
    }

    /**
     * If the frame's first child is already this item, it is left in place. Otherwise the item is
     * inserted at index 0, taking it from wherever it is attached now.
     */
    override fun convert(holder: VideoViewHolder, item: View) {
        var videoView: View? = null
        with(holder.itemView) {
            val childAt =
                findViewById<FrameLayout>(R.id.video_view ).getChildAt(
                    0
                )
            if (childAt != null) {
                if (childAt != item) {
                    videoView = item
                } else {
                    XLog.d(TAG, "onBindViewHolder no add child")
                }
            } else {
                videoView = item
            }
            videoView?.apply {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // A View can have only one parent, and addView fails while it still has one. Note
                // that removeAllViews also drops any other children of that parent.
                var parent: ViewParent? = videoView!!.parent
                parent?.let {
                    XLog.e(TAG, "onBindViewHolder delete child")
                    (parent as ViewGroup).removeAllViews()
                }
                XLog.d(TAG, "onBindViewHolder add child")
                this@with.findViewById<FrameLayout>(R.id.video_view).addView(videoView, 0, params)
            }
            // A full bind shows icon_voice without a level; volume levels arrive only through
            // payload binds.
            val (drawablesize, imageSize) = setMicPadding(holder)
            val userInfo = userInfoList.get(holder.bindingAdapterPosition)
            if (userInfo.isMicOpen) {
                this.findViewById<ImageView>(R.id.img_grid_mic)
                    .setImageResource(R.drawable.icon_voice)
            } else {
                this.findViewById<ImageView>(R.id.img_grid_mic)
                    .setImageResource(R.drawable.icon_voice_silence)
            }
            setMicParams(holder, drawablesize, imageSize)
            // The user's own cell shows the "me" string. Other cells show the contact's name,
            // which is empty text when no contact info is found.
            if (userInfo.userID == MainActivity.selfUserId) {
                this.findViewById<TextView>(R.id.video_name)
                    .text = mAppContext.getString(R.string.user_name_me)
            } else {
                this.findViewById<TextView>(R.id.video_name)
                    .text = LeiaBoxUtils.getContactManager().getContactBaseInfo(userInfo.userID)?.name
            }
            val position = holder.bindingAdapterPosition
            updateItemViewLayoutParams(position, this@with)
        }
    }


    /**
     * A userID already in the list is ignored. After appending, earlier rows are redrawn because
     * their size depends on the count: with 2 items row 0 is redrawn, with 3 rows 0–1, and with 4
     * rows 0–2. Any other count triggers a full refresh.
     */
    fun add(view: View, userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position = userInfoList.indexOfFirst { it.userID == userStateInfo.userID }
        var decide = position == -1
        if (decide) {
            XLog.i(
                TAG,
                "add userId=%s, position=%d",
                userStateInfo.userID,
                position
            )
            addData(view)
            userInfoList.add(userStateInfo)
            when (userInfoList.size) {
                2 -> {
                    notifyItemChanged(0)
                }
                3 -> {
                    notifyItemChanged(0)
                    notifyItemChanged(1)
                }
                4 -> {
                    notifyItemChanged(0)
                    notifyItemChanged(1)
                    notifyItemChanged(2)
                }
                else -> {
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The first payload decides the refresh. 0, sent by update, redraws the mic at volume 0. A
     * Bundle redraws it at its "volumeProgress" Int. Anything else changes nothing.
     */
    override fun convert(holder: VideoViewHolder, item: View, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            convert(holder, item)
        } else {
            if (payloads[0] == 0) {
                updateMicView(holder, 0)
            } else if (payloads[0] is Bundle) {
                val data = payloads[0] as Bundle
                val volume = data.get("volumeProgress") as Int
                updateMicView(holder, volume)
            }
        }
    }

    /**
     * Six spans allow both halves (3) and thirds (2). One item fills the row; two or four items
     * take 3 each. With three items, the third takes all 6. Five or six items take 2 each, three
     * per row. Any other count takes 3 each.
     */
    fun getGridLayoutManager(): GridLayoutManager{
        return GridLayoutManager(mAppContext, 6).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val count = userInfoList.size
                    return if (count <= 4) {
                        if (position == 0) {
                            if (count == 1) 6 else 3
                        } else if (position == 1) {
                            3
                        } else if (position == 2) {
                            if (count == 4) 3 else if (count == 3) 6 else 3
                        } else {
                            3
                        }
                    } else if (count == 5) {
                        2
                    } else if (count == 6) {
                        2
                    } else {
                        3
                    }
                }
            }
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    /**
     * Returns the live list. Changing it directly breaks the index pairing with the View data.
     */
    fun getUserInfoList(): MutableList<EntityOuterClass.Entity.ChannelUserStateInfo> {
        return userInfoList
    }

    /**
     * Removes the entry at the same index from both lists. With 1 item left, row 0 is redrawn;
     * with 2, 4 or 5 left, everything is refreshed. Other counts get no extra redraw here.
     */
    fun remove(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position = userInfoList.indexOfFirst { it.userID == userStateInfo.userID }
        if (position != -1) {
            XLog.i(TAG, "remove userId=%s", userStateInfo.userID)
            removeAt(position)
            userInfoList.removeAt(position)
            when (userInfoList.size) {
                1 -> {
                    notifyItemChanged(0)
                }
                2, 4, 5 -> {
                    notifyDataSetChanged()
                }
                else -> {

                }
            }
        }
    }

    /**
     * Both lists are cleared before the single full refresh, so no bind sees them out of step.
     */
    fun removeAll() {
        XLog.i(TAG, "removeAll")
        data.clear()
        userInfoList.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the state in place and notifies with payload 0, so only the mic view is redrawn at
     * volume 0.
     */
    fun update(userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val position = userInfoList.indexOfFirst { it.userID == userStateInfo.userID }
        if (position != -1) {
            XLog.i(
                TAG,
                "update userId=%s",
                userStateInfo.userID
            )
            userInfoList[position] = userStateInfo
            notifyItemChanged(position, 0)
        }
    }

    /**
     * Emptying the frame detaches the video View from this holder, so convert can later place it
     * in another cell.
     */
    override fun onViewRecycled(holder: VideoViewHolder) {
        super.onViewRecycled(holder)
        with(holder.itemView) {
            if (findViewById<FrameLayout>(R.id.video_view) != null) {
                findViewById<FrameLayout>(R.id.video_view).removeAllViews()
            }
            XLog.e(TAG, "onViewRecycled")
        }
    }
}
