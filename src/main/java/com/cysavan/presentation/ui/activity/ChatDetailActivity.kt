/*
 * Shows the details screen for one group chat: a horizontal strip of members, the member count,
 * the group name, and actions to leave the group, add members and rename it. initData reads the
 * "id" and "type" extras and loads the members through ChatDetailViewModel. initView attaches the
 * adapter, and requestData fills it and the count text. Clicks open other screens with request
 * codes 4444 and 6666, and onActivityResult matches those same codes. Results of leaving and
 * inviting come back through the "group_retreat" and "group_invite" LiveDataBus channels. The
 * fields id, type and mGroupMembers are shared by all handlers.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.ChatMembersAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ChatDetailViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.SelectPicPopupWindow
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.widget.MediumBoldTextView

import java.util.ArrayList

class ChatDetailActivity : BaseActivity() {


    /**
     * Created on the first showPop call and reused after that. The isInitialized check there keeps
     * it from being built twice.
     */
    lateinit var selectPop: SelectPicPopupWindow

    override var TAG: String = "ChatDetailActivity"
    private val mViewModel by lazy {
        ViewModelProvider(this)[ChatDetailViewModel::class.java]
    }

    private lateinit var mLinearLayoutManager: LinearLayoutManager

    /**
     * Stays null if the intent has no "id" extra. In that case every id?.apply block is skipped
     * silently: loading, navigation, leaving, the name, and any invite.
     */
    private var id: String? = null
    /**
     * Defaults to 0 when the extra is missing. It is passed with id to getGroupDetail and to the
     * member screen.
     */
    private var type: Int = 0

    private lateinit var chatMembersAdapter: ChatMembersAdapter
    /**
     * Starts empty, so before any load the count shows 0 and add-members passes an empty id list.
     */
    private var mGroupMembers: List<EntityOuterClass.Entity.ContactBaseInfo> = ArrayList()
    override fun getLayoutId(): Int = R.layout.activity_chat_detail
    override fun initData() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text =
            resources.getString(R.string.title_chat_detail)
        // Registering the view model as a lifecycle observer lets it receive this activity's
        // lifecycle events. Its onStart is also called directly here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        type = intent.getIntExtra("type", 0)

        id = intent.getStringExtra("id")
        id?.apply {
            mGroupMembers = mViewModel.getGroupDetail(this, type)
            // Seven members show the dots and exactly six hide them. This check runs only here, so
            // requestData never updates the dots.
            if (mGroupMembers.size > 6) {
                findViewById<TextView>(R.id.tv_dots).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_dots).visibility = View.GONE
            }
        }
        //设置为 RecyclerView的列表都禁止滑动
        mLinearLayoutManager = object : LinearLayoutManager(this, HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rv_members).layoutManager = mLinearLayoutManager

    }


    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        //注册LifeCycle咦
        registerLifeCycleObserver()
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )
        findViewById<TextView>(R.id.tv_retreat).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The popup is anchored to the tapped view.
                showPop(v)
            }
        })

        //群成员个数 查看更多
        findViewById<TextView>(R.id.tv_count).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {

                // Code 6666 makes onActivityResult reload the members when this screen returns
                // RESULT_OK.
                id?.apply {
                    Navigator.navigateToChatMemberActivity(
                        this@ChatDetailActivity, this,
                        type, 6666
                    )
                }

            }
        })


        // 成员列表的触摸事件交给外层布局处理
        findViewById<RecyclerView>(R.id.rv_members).setOnTouchListener { v, event ->
            findViewById<LinearLayout>(R.id.ll_member).onTouchEvent(event)
        }
        // The strip's touch events are forwarded to this layout's onTouchEvent, so tapping a
        // member also leads here and opens the member screen.
        findViewById<LinearLayout>(R.id.ll_member).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                id?.apply {
                    Navigator.navigateToChatMemberActivity(
                        this@ChatDetailActivity,
                        this,
                        type,
                        6666
                    )
                }
            }
        })


        //添加群成员按钮
        findViewById<TextView>(R.id.btn_add_members).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Current member userIds are handed over with code 4444. The chosen users come
                // back as "inviteUserIds".
                val existsGroupMember = ArrayList(mGroupMembers.map { it.userId })
                Navigator.navigateToAddMembers(
                    this@ChatDetailActivity,
                    existsGroupMember,
                    4444
                )
            }
        })


        findViewById<TextView>(R.id.tv_group_name).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                id?.apply {
                    Navigator.navigateToGroupNameEdit(this@ChatDetailActivity, this)
                }
            }
        })

    }

    private fun registerLifeCycleObserver() {
        // Observing with this activity as owner ties the subscription to its lifecycle. A false
        // value is ignored.
        LiveDataBus.get("group_retreat").observe(this, Observer<Boolean> {
            if (it) {
                Navigator.navigateToMain(this)
            }
        })

        // Only a successful invite reloads the members, before the success toast.
        LiveDataBus.get("group_invite").observe(this, Observer<Boolean> {
            if (it) {
                requestData()
                ToastUtils.show(getString(R.string.invite_success))
            } else {
                ToastUtils.show(getString(R.string.invite_failed))
            }
        })


    }

    override fun initView() {

        // Glide is bound to the application context rather than to this activity.
        chatMembersAdapter = ChatMembersAdapter(
            HiGlideApp.with(
                LeiaBoxUtils.getContext()
            )
        )
        findViewById<RecyclerView>(R.id.rv_members).adapter = chatMembersAdapter

        // Keeps up to 40 item views cached. setHasFixedSize means adapter changes do not resize
        // the RecyclerView itself.
        findViewById<RecyclerView>(R.id.rv_members).setItemViewCacheSize(40)
        findViewById<RecyclerView>(R.id.rv_members).setHasFixedSize(true)
    }


    private fun showPop(v: View?) {
        // The popup is built only once, but its texts and style below are reapplied on every
        // showing.
        if (!::selectPop.isInitialized) {
            selectPop = SelectPicPopupWindow(
                this,
                object : SelectPicPopupWindow.CallBack {
                    override fun onClickFirst() {}
                    // The second option is labelled "ok" and confirms leaving. This screen only
                    // leaves once "group_retreat" posts true.
                    override fun onClickSecond() {
                        id?.apply {
                            mViewModel.retreatGroup(this)
                        }
                    }

                    override fun onClickCancel() {
                    }
                })
        }
        selectPop.setFirstText(getString(R.string.label_quit_group_hint))
        selectPop.setFirstTextSize(12f)
        selectPop.setFirstTextColor(ContextCompat.getColor(this, com.cysavan.imui.R.color.lib_gray_color_level_4))
        selectPop.setSecondText(getString(R.string.ok))
        selectPop.showPopupWindow(v)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. Request code 6666 comes back from the member screen
        // and reloads the list. The add-members result, 4444, invites the picked users; a
        // successful invite reloads through "group_invite".
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                4444 -> {
                    val list = data?.getStringArrayListExtra("inviteUserIds")
                    // id is null-checked in the same condition before the !!, and an empty or
                    // missing list sends no invite.
                    if (list != null && list.size > 0 && id != null) {
                        mViewModel.inviteUserJoinGroup(id!!, list.toTypedArray())
                    }
                }

                6666 -> {
                    requestData()
                }

            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so a name changed in the edit screen shows up
        // without a result code.
        id?.apply {
            findViewById<TextView>(R.id.tv_group_name).text = mViewModel.getGroupName(this)
        }
    }

    /**
     * Uses chatMembersAdapter, so initView must have run first. If id is null, only the count is
     * rewritten, from the previous list.
     */
    override fun requestData() {
        id?.apply {
            mGroupMembers = mViewModel.getGroupDetail(this, type)
            chatMembersAdapter.setList(mGroupMembers)
        }
        // Shows the size of mGroupMembers, the list last loaded.
        findViewById<TextView>(R.id.tv_count).text =
            "" + String.format(
                getString(R.string.label_member_count),
                mGroupMembers.size
            )
        // Redraws the whole list after setList.
        chatMembersAdapter.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks this screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
