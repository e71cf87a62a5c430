/*
 * Shows contacts as a grid of avatar tiles whose sizes come from LayoutCalculator. The init block
 * records the screen dimensions once, and those values size every tile. setItems replaces the list
 * and redraws everything. getItemViewType derives a layout type from the item count and the
 * position, and onCreateViewHolder sizes the tile and its foreground from the LayoutRect for that
 * type. onBindViewHolder fills in the name and avatar, then uses a larger avatar and larger text
 * when the list holds exactly one contact.
 */
package com.cysavan.presentation.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo
import com.cysavan.miriren.R
import com.cysavan.presentation.utils.LayoutCalculator
import com.cysavan.publiclib.glidemodule.GlideRequests
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.widget.NiceImageView
import java.util.ArrayList
import org.jetbrains.annotations.Nullable

/**
 * 头像适配器
 */
open class GridAvatarAdapter @SuppressLint("ObsoleteSdkInt") constructor(
    context: Context,private val mGlideRequest: GlideRequests
):RecyclerView.Adapter<GridAvatarAdapter.AvatarViewHolder>() {
    /**
     * Only the application context is kept, so the context passed in is not held after
     * construction.
     */
    private val mAppContext: Context = context.applicationContext
    /**
     * 布局填充器
     */
    private val mLayoutInflater: LayoutInflater = (mAppContext.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
    ) as LayoutInflater)
    /**
     * 列表
     */
    private val mList = ArrayList<ContactInfo>()

    /**
     * 设置列表
     *
     */
    fun setItems(userList: List<ContactInfo>) {
        // The elements are copied into mList, so later changes to userList do not reach the
        // adapter until setItems is called again.
        mList.clear()
        mList.addAll(userList)
        notifyDataSetChanged()
    }

    /**
     * 屏幕宽度
     */
    private var mScreenWidth: Int = 0
    /**
     * 屏幕高度
     */
    private var mScreenHeight: Int = 0
    /**
     * Hold
     */
    inner class AvatarViewHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * The type depends on both the total count and the position, so the same position can get a
     * different type after the list size changes.
     */
    override fun getItemViewType(position: Int): Int {
        return LayoutCalculator.getLayoutTypeHeadUp(
            itemCount,
            position
        )
    }

    /**
     * item布局
     *
     * @param parent 父View group
     * @param viewType View type
     * @param resourceId 布局资源ID
     * @return participant view
     */
    private fun inflateView(parent: ViewGroup, viewType: Int, resourceId: Int): View {
        //item布局
        val participant = mLayoutInflater.inflate(resourceId, parent, false)
        //前景View
        val foreground: View = participant.findViewById(R.id.foreground)
        //Rect
        val layoutRect = getLayoutRect(viewType)

        //设置参数
        participant.layoutParams.width = layoutRect.parentWidth
        participant.layoutParams.height = layoutRect.parentHeight
        val videoLp =
            RelativeLayout.LayoutParams(layoutRect.videoWidth, layoutRect.videoHeight)
        // -1 is RelativeLayout.TRUE, so the rule named by videoRectRule is switched on for the
        // foreground.
        videoLp.addRule(layoutRect.videoRectRule, -1)
        foreground.layoutParams = videoLp

        return participant
    }

    /**
     * 获取布局的Rectangle
     *
     * @param viewType View type
     * @return Rect
     */
    private fun getLayoutRect(viewType: Int): LayoutCalculator.LayoutRect {
        // Uses the screen size captured in init, which is never updated afterwards, for example
        // after a rotation.
        val layoutRect = LayoutCalculator.getLayoutRect(
            mScreenWidth,
            mScreenHeight, viewType
        )
        return layoutRect
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val view: View = inflateView(parent, viewType, R.layout.item_grid_avatar)
        return AvatarViewHolder(view)
    }
    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        // A negative adapter position means the holder is no longer tied to an item, so binding is
        // skipped.
        val adapterPosition = holder.adapterPosition
        if (adapterPosition < 0) {
            return
        }
        val contact = getContact(adapterPosition)
        // Tags the avatar view with the URL it is being bound to. The check below compares the
        // stored tag with avatarUrl by reference.
        holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
            .setTag(R.id.imageId, contact!!.avatarUrl)

        val tag = holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).getTag(R.id.imageId)
        if (tag != null && contact.avatarUrl === holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                .getTag(R.id.imageId)
        ) {
            //设置名字
            holder.itemView.findViewById<TextView>(R.id.txt_contact_name).text = contact.name
            //设置头像路径
            if (contact.hasPhoto == 1) {
                GlideUtil.loadAvatar(mGlideRequest,
                    holder.itemView.findViewById<View>(R.id.img_avatar) as NiceImageView,
                    contact.avatarUrl,
                    R.drawable.default_portrait
                )
            } else {
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar)
                    .setTextAndColorSeed(
                        StringUtils.getAvatarShowString(contact.name),
                        contact.name
                    )
            }
        }

        // Both branches set the avatar size and text size, so a recycled view never keeps the size
        // from the other case. One contact gets a 120dp avatar and 20sp text, and any other count
        // gets 68dp and 14sp.
        if(mList.size == 1){
            //设置图像大小
            val layoutParams =
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = DeviceUtil.dip2px(120f)
            layoutParams.height = DeviceUtil.dip2px(120f)
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).layoutParams = layoutParams
            //设置名字字体大小
            holder.itemView.findViewById<TextView>(R.id.txt_contact_name).setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)
        }else{
            //设置图像大小
            val layoutParams =
                holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = DeviceUtil.dip2px(68f)
            layoutParams.height = DeviceUtil.dip2px(68f)
            holder.itemView.findViewById<NiceImageView>(R.id.img_avatar).layoutParams = layoutParams
            //设置名字字体大小
            holder.itemView.findViewById<TextView>(R.id.txt_contact_name).setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        }
    }
    override fun getItemCount(): Int {
        return mList.size
    }
    @Nullable
    protected fun getContact(i: Int): ContactInfo? {
        // i must lie in 0 until mList.size, or the list lookup throws.
        val peer = mList[i]
        return peer
    }
    /**
     * 设置屏幕尺寸
     */
    init {
        val wm = mAppContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        //得到屏幕分辨率
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            wm.defaultDisplay.getRealMetrics(outMetrics)
        } else {
            wm.defaultDisplay.getMetrics(outMetrics)
        }
        // In portrait, the real width and height are used. Otherwise both values become the
        // height, giving a square. For example, 2400x1080 gives a width and height of 1080.
        if (outMetrics.widthPixels < outMetrics.heightPixels) {
            //绑定屏幕宽度和高度
            mScreenWidth = outMetrics.widthPixels
            mScreenHeight = outMetrics.heightPixels
        } else {
            mScreenHeight = outMetrics.heightPixels
            mScreenWidth = mScreenHeight
        }
    }
}
