/*
 * Shows the recent-conversation list with a conference-notice entry and its unread count. The
 * fragment registers its view model as a lifecycle observer, then redraws the list from
 * requestData, onVisible, and whenever the recent-contact list or a new chat message arrives on
 * the LiveDataBus. Each redraw goes through showRecentContacts. That method passes the group IDs
 * in the list to the view model and copies the view model's groupIdLivingList into the adapter. A
 * call-channel status change on the bus copies that list again and refreshes every row.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.MsgListAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.FragmentMsgViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus

/**
 * 消息页（主页第一个标签）：最近会话列表，会议通知入口，有通话进行中的群显示标记
 */
class MsgFragment : BaseLazyFragment() {

    override var TAG = "MsgFragment"

    /**
     * Created on first use and scoped to this fragment through ViewModelProvider(this).
     */
    private val mViewModel by lazy {
        ViewModelProvider(this)[FragmentMsgViewModel::class.java]
    }
    private val mAdapter = MsgListAdapter()

    override val layoutId: Int
        get() = R.layout.fragment_msg

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_msg).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_msg).adapter = mAdapter
    }

    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        // These observers are bound to this fragment's lifecycle, and a null list is ignored. The
        // new-message observer ignores its payload and rebuilds from the view model's current
        // contacts.
        LiveDataBus.get("recentcontact_update_notify").observe(this, Observer<EntityOuterClass.Entity.RecentContactList> {
            it?.let { list -> showRecentContacts(list) }
        })
        LiveDataBus.get("chat_new_message_notify").observe(this, Observer<Any> {
            showRecentContacts(mViewModel.getRecentContacts())
        })
        // The payload is unused; only the view model's current live-group list is read.
        LiveDataBus.get("msg_call_channel_status_changed").observe(this, Observer<ReqResult<String>> {
            mAdapter.messageGroupAliveList = mViewModel.groupIdLivingList
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun requestData() {
        showRecentContacts(mViewModel.getRecentContacts())
    }

    override fun initListener() {
        // The row position indexes the adapter data that showRecentContacts last set.
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            XLog.i(TAG, "open chat %s type %d", item.rcid, item.rctype)
            Navigator.navigateToChat(requireActivity(), item.rcid, item.rctype, 1, false)
        }
        requireView().findViewById<View>(R.id.ll_conference_notice).setOnClickListener {
            Navigator.navigationConferenceNotice(requireActivity())
        }
    }

    override fun onVisible() {
        showRecentContacts(mViewModel.getRecentContacts())
    }

    /**
     * 只显示带消息的会话；群会话交给 view model 查有没有进行中的通话
     */
    private fun showRecentContacts(recentContactList: EntityOuterClass.Entity.RecentContactList) {
        // Bus observers can fire while the fragment has no view, and every step below needs one.
        if (view == null) return
        // Example: with three contacts where two have a message and one of those has rctype 1, two
        // rows show and groupIdList holds one ID.
        val list = recentContactList.listList.filter { it.hasMsg() }
        mViewModel.groupIdList = ArrayList(list.filter { it.rctype == 1 }.map { it.rcid })
        mViewModel.getAliveGroupList()
        mAdapter.messageGroupAliveList = mViewModel.groupIdLivingList
        mAdapter.setList(list)
        requireView().findViewById<TextView>(R.id.tv_msg_empty).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        // A count of zero or less hides the badge.
        val unread = mViewModel.getUnreadConferenceNotifyCount()
        requireView().findViewById<TextView>(R.id.tv_conference_notice_count).apply {
            visibility = if (unread > 0) View.VISIBLE else View.GONE
            text = unread.toString()
        }
    }
}
