/*
 * Binds a list of DownloadInfo rows to the download item layout. Each item's downloadStatus string
 * decides which of the download button, the frame and the ring progress bar are shown. Tapping the
 * button passes the item's url to the registered DownloadListener and switches the row to the
 * progress view at once. Callers then push fresh DownloadInfo objects through updateProgress,
 * which uses setData to replace the first row whose url matches. Row ids are simply positions.
 */
package com.cysavan.presentation.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.RingProgressBar
import com.cysavan.publiclib.download.DownloadInfo

class WorkbenchAdapter :
    BaseQuickAdapter<DownloadInfo, WorkbenchAdapter.WorkbenchViewHolder>(R.layout.item_download_layout, null) {
    private var mListener: DownloadListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    init {
        // Stable ids here are the positions returned by getItemId, so an id follows the slot in
        // the list and not the download.
        setHasStableIds(true)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: WorkbenchViewHolder, item: DownloadInfo) {
        // An empty or null status means the row has not been touched by a download yet, so its
        // icon and name are bound and the download button is shown as in a new row.
        if (item.downloadStatus.isNullOrEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.download_plugin_icon).setImageResource(item.resId)
            holder.itemView.findViewById<TextView>(R.id.download_plugin_name).text = item.name
            holder.itemView.findViewById<ImageView>(R.id.btn_download).visibility = View.VISIBLE
            holder.itemView.findViewById<FrameLayout>(R.id.fl_download).visibility = View.GONE
        } else if ("cancel" == item.downloadStatus) {
            holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).setProgress(0)
            holder.itemView.findViewById<ImageView>(R.id.btn_download).visibility = View.VISIBLE
            holder.itemView.findViewById<FrameLayout>(R.id.fl_download).visibility = View.VISIBLE
            holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).visibility = View.GONE
        } else if ("over" == item.downloadStatus) {
            holder.itemView.findViewById<ImageView>(R.id.btn_download).visibility = View.GONE
            holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).visibility = View.GONE
            holder.itemView.findViewById<FrameLayout>(R.id.fl_download).visibility = View.GONE
            holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).setProgress(
                holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).max
            )
        } else {
            // A total of zero would divide by zero below, so the ring is only reset and its
            // visibility is left as it was.
            if (item.total == 0L) {
                holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).setProgress(0)
            } else {
                holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).visibility = View.VISIBLE
                // Scales the downloaded amount onto the ring's range: progress 512 of total 2048
                // with max 100 gives 25. The division happens before toFloat, so any fraction is
                // dropped.
                holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).setProgress(
                    ((item.progress * holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).max) / item.total).toFloat()
                        .toInt()
                )
            }
        }
        //下载click
        holder.itemView.findViewById<ImageView>(R.id.btn_download).setOnClickListener {
            // With no listener set, nothing starts, yet the row still switches to the progress
            // view below.
            mListener?.download(item.url)
            holder.itemView.findViewById<ImageView>(R.id.btn_download).visibility = View.GONE
            holder.itemView.findViewById<RingProgressBar>(R.id.download_progress).visibility = View.VISIBLE
        }
    }

    fun setListener(listener: DownloadListener) {
        mListener = listener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }


    /**
     * Scans linearly and replaces only the first row with the same url. An info whose url matches
     * no row is ignored.
     */
    fun updateProgress(info: DownloadInfo) {
        var i = 0
        val size = data.size
        while (i < size) {
            val task = data[i]
            if (task.url == info.url) {
                setData(i, info)
                break
            }
            i++
        }
    }

    /**
     * Using the position as the id means ids move when rows are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    interface DownloadListener {
        fun download(url: String)
        fun pauseDownload(url: String)
        fun cancelDownload(info: DownloadInfo)
    }

    interface OnItemClickListener {
        fun onItemClick(contact: EntityOuterClass.Entity.ContactBaseInfo)
    }

    class WorkbenchViewHolder(view: View) : BaseViewHolder(view)

    companion object {
        private const val TAG = "WorkbenchAdapter"
    }
}
