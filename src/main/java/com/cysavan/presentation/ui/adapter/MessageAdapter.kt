package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.publiclib.entity.MessageBean

/**
 * The message list over a call: each message with its title, coloured by type (info, warning,
 * error).
 */
class MessageAdapter(ctx: Context?) : BaseListAdapter<MessageBean>(ctx) {

    /** Shows the caller's list itself, so its later edits show after notifyDataSetChanged */
    fun setDatas(list: List<MessageBean>) {
        // Only an ArrayList is kept as the same object; any other list is copied, so its later
        // edits don't show.
        datas = list as? ArrayList<MessageBean> ?: ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Rows are reused through convertView; a null inflater makes the !! throw.
        val view = convertView ?: inflater!!.inflate(R.layout.item_message, parent, false)
        val item = datas[position]
        view.findViewById<TextView>(R.id.tv_message_title).apply {
            text = item.title
            // A null or empty title hides the title line.
            visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_message).apply {
            text = item.message
            setTextColor(
                when (item.messageType) {
                    // Every type other than warning and error, info included, is shown white.
                    MessageBean.MESSAGE_WARNING -> Color.YELLOW
                    MessageBean.MESSAGE_ERROR -> Color.RED
                    else -> Color.WHITE
                }
            )
        }
        return view
    }
}
