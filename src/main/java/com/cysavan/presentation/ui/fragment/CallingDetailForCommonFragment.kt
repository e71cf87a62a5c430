/*
 * Shows the call's member roster as two grids. Users connected with mic or camera on go in a
 * 4-column active grid; everyone else goes in an 8-column inactive grid grouped by corp id. The
 * join, quit and update methods are called with a ChannelUserStateInfo. They move that user into
 * exactly one of the two adapters, then reOrderUserList sorts and resizes. Volume reports reach
 * the active grid through CallingHandler on the main looper as partial item updates. Tapping an
 * inactive avatar draws a highlighted copy over a mask and opens a popup offering to re-invite.
 * Invites chosen in the contact picker come back through onActivityResult. The view model is taken
 * from the host CallingForActivity, so the fragment only works inside that activity.
 */
package com.cysavan.presentation.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.adapter.InCallAvatarActiveUserAdapter
import com.cysavan.presentation.ui.adapter.InCallAvatarInactiveUserAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.recyclerviewhelper.SpaceItemDecoration
import com.cysavan.presentation.ui.widget.smartpopupwindow.SmartPopupWindow
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.widget.NiceImageView
import com.cysavan.publiclib.widget.loadingView.IncallAvatarIndicatorView
import java.lang.ref.WeakReference

/**
 * 音视频会议信息
 */
open class CallingDetailForCommonFragment : BaseLazyFragment(false) {

    /**
     * Tag passed to every XLog call in this class; subclasses may override it.
     */
    override var TAG: String = "CallingDetailForCommonFragment"

    /**
     * Runs after every roster change. It puts video users first in the active grid and sizes the
     * inactive grid to fit all corp groups, then redraws both adapters.
     */
    private fun reOrderUserList() {
        //按照视频在前，音频在后的顺序对数据源重新组织
        mAvatarActiveAdapter.setList(mAvatarActiveAdapter.data.sortedByDescending { it.isVideoOpen })

        // Height is summed per corp group: an 18dp header plus rows of 72dp, with size / 8 + 1
        // rows to match the 8-column grid. For example, 5 users give 1 row (90dp total), while
        // exactly 8 users give 2 rows because the formula always adds one.
        var guildH = 0
        // Copies the keys so the loop reads a fixed list while it indexes the map.
        val keyList = ArrayList(mAvatarAdapter.mCorpUsersMap.keys)

        for (i in keyList.indices) {
            if (mAvatarAdapter.mCorpUsersMap[keyList[i]] != null) {
                guildH += DeviceUtil.dip2px(18f) +
                        (mAvatarAdapter.mCorpUsersMap[keyList[i]]!!.size / 8 + 1) * DeviceUtil.dip2px(72f)
            }
        }

        // Sets an explicit height instead of wrap_content, which is why the grid must be
        // re-measured after every add or remove.
        val params = requireView().findViewById<RecyclerView>(R.id.rv_avatar).layoutParams
        params.height = guildH
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).layoutParams = params
        mAvatarAdapter.notifyDataSetChanged()
        mAvatarActiveAdapter.notifyDataSetChanged()
    }

    /**
     * Delivers volume updates to the active grid on the main thread. Holding the fragment only
     * weakly lets a queued message be dropped once the fragment is collected, instead of keeping
     * it alive.
     */
    class CallingHandler(callingDetailFragment: CallingDetailForCommonFragment) :
            Handler(Looper.getMainLooper()) {
        private val mCallingDetailFragment = WeakReference(callingDetailFragment)
        override fun handleMessage(msg: Message) {
            val fragment = mCallingDetailFragment.get() ?: return
            // 104 is the volume message built in onAudioVolumeIndication: arg1 is the volume as
            // 0..100 and arg2 is the adapter position.
            if (msg.what == 104) {
                val volumeProgress = msg.arg1
                val position = msg.arg2
                val bundle = Bundle()
                bundle.putInt("volumeProgress", volumeProgress)
                // Passing a Bundle payload lets the adapter rebind only the volume part of that
                // item instead of the whole cell.
                fragment.mAvatarActiveAdapter.notifyItemChanged(position, bundle)
            }
        }
    }

    var invitePopupWindow: SmartPopupWindow? = null

    /**
     * Holds the most recently created offline popup, replaced on each tap, so closePopupWindow can
     * dismiss it when the fragment pauses.
     */
    var offlinePopupWindow: SmartPopupWindow? = null

    /**
     * Holds connected users with audio or video on; the volume handler addresses items by their
     * position in this adapter's data.
     */
    val mAvatarActiveAdapter by lazy {
        InCallAvatarActiveUserAdapter()
    }
    /**
     * Holds all other users grouped by corp id in mCorpUsersMap; the height calculation and the
     * click position both read these groups.
     */
    val mAvatarAdapter by lazy {
        InCallAvatarInactiveUserAdapter<Any>()
    }
    /**
     * Resolved on first use from the host activity. The cast throws if the host is not a
     * CallingForActivity, so it must not be read before the fragment is attached.
     */
    val mViewModel by lazy {
        (requireActivity() as CallingForActivity).mViewModel
    }

    companion object {
        fun newInstance(): CallingDetailForCommonFragment {
            return CallingDetailForCommonFragment()
        }
    }

    /**
     * Configures the highlighted avatar copy inside the mask. isAble true shows the animated
     * waiting overlay and hides the status label. false hides the overlay and shows msgId as the
     * label text, unless msgId is 0, which hides the label too.
     */
    private fun setMask(
        isAble: Boolean, msgId: Int
    ) {
        if (isAble) {
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).findViewById<View>(R.id.include_inactive)
                .findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).findViewById<View>(R.id.include_inactive)
                .findViewById<ConstraintLayout>(R.id.rl_mask).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                findViewById<View>(R.id.include_inactive).findViewById<IncallAvatarIndicatorView>(R.id.indicator).show()
        } else {
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).findViewById<View>(R.id.include_inactive).findViewById<ConstraintLayout>(R.id.rl_mask).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                findViewById<View>(R.id.include_inactive).findViewById<IncallAvatarIndicatorView>(R.id.indicator).hide()
            if (msgId == 0) {
                requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                    findViewById<View>(R.id.include_inactive).findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.GONE
            } else {
                requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                    findViewById<View>(R.id.include_inactive).findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                    findViewById<View>(R.id.include_inactive).findViewById<TextView>(R.id.txt_status_label).setText(msgId)
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_incall_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnHandleBackPressed()
    }

    /**
     * Opens the re-invite popup next to a tapped inactive avatar. gravity comes from the avatar's
     * column (0 first column, 2 last, 1 otherwise) and feeds calculatePopWindowPos. The mask is
     * shown first so the popup sits over the highlighted copy.
     */
    private fun showControlPopMenuOffline(
        anchorView: View,
        userStateInfo: ChannelUserStateInfo,
        gravity: Int
    ) {
        showInActivePopMask(anchorView, userStateInfo)
        val popView =
            View.inflate(
                context,
                R.layout.pop_menu_calling_control_offline,
                null
            )
        offlinePopupWindow = SmartPopupWindow.Builder.build(popView).createPopupWindow()
        val position: IntArray = SmartPopupWindow.calculatePopWindowPos(
            anchorView, popView, gravity,
        )
        position[0] -= 0
        // TOP | START makes the computed x and y offsets count from the window's top-left corner.
        offlinePopupWindow?.showAtLocation(
            anchorView,
            Gravity.TOP or Gravity.START,
            position[0],
            position[1],
        )
        // Dismissing the popup by any route, including closePopupWindow, hides the whole mask
        // layer again.
        offlinePopupWindow?.setDismissListener(object : SmartPopupWindow.DismissListener {
            override fun onDismiss() {
                requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).visibility = View.GONE
            }
        })

        // The status-background check is repeated at tap time. The user is re-invited only if the
        // tapped avatar still shows no status label, and only that one user id is sent to
        // inviteUsers.
        popView.findViewById<TextView>(R.id.tv_pop_call).setOnClickListener {
            offlinePopupWindow?.dismiss()
            val popView = anchorView.findViewById<ConstraintLayout>(R.id.cl_status_bg)
            if (popView != null && popView.visibility == View.GONE) {
                val invitedContactIds = ArrayList<String>()
                invitedContactIds.add(userStateInfo.userID)
                mViewModel.inviteUsers(invitedContactIds)
                XLog.i(
                    TAG,
                    "重新邀请用户:%s, id:%s",
                    userStateInfo.userName,
                    userStateInfo.userID
                )
            }
        }
    }

    /**
     * Fills the mask copy with the tapped user's name, avatar and call-state label, then moves it
     * exactly over the tapped cell. Only the inactive copy is shown; the active copy is hidden.
     */
    private fun showInActivePopMask(
        anchorView: View, userStateInfo: ChannelUserStateInfo
    ) {
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
            findViewById<View>(R.id.include_inactive).findViewById<TextView>(R.id.txt_name).text =
                 if (userStateInfo.isSelf) getString(R.string.user_name_me) else userStateInfo.userName
        // Uses the remote photo only when the user has one and the URL is non-empty; otherwise the
        // image view draws a placeholder seeded from the user name.
        if (userStateInfo.hasPhoto && !userStateInfo.avatarUrl.isNullOrEmpty()) {
            GlideUtil.loadAvatarNoCache(
                HiGlideApp.with(requireView().findViewById<FrameLayout>(R.id.mask_pop_fl)),
                requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                    findViewById<View>(R.id.include_inactive).findViewById<NiceImageView>(R.id.img_avatar_inactive),
                LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(userStateInfo.avatarUrl),
                R.drawable.default_portrait
            )
        } else {
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                findViewById<View>(R.id.include_inactive).findViewById<NiceImageView>(R.id.img_avatar_inactive).setTextSeed(
                    userStateInfo.userName
                )
        }

        if (!userStateInfo.isSelf) {
            // Maps the session state to a label. 0 means waiting, 1 means ended with a reason, 2
            // busy, 3 answering, and 4 connected with no label. Any other value skips setMask, so
            // the mask keeps whatever state the previous tap left.
            when (userStateInfo.sessionState) {
                0 -> setMask(true, R.string.voip_incall_waiting)
                1 -> when (userStateInfo.stateReason) {
                    0 -> setMask(true, R.string.voip_incall_waiting)
                    1 -> setMask(false, R.string.voip_incall_leave)
                    2 -> setMask(false, R.string.voip_incall_lost_connect)
                    3 -> setMask(false, R.string.voip_incall_busy)
                    // Reason 8 reads as "offline" for device type 0 and as "timeout" for any other
                    // device type.
                    8 -> if (userStateInfo.deviceType == 0) {
                        setMask(false, R.string.voip_incall_offline)
                    } else {
                        setMask(false, R.string.voip_incall_timeout)
                    }
                    else -> setMask(true, R.string.voip_incall_waiting)
                }
                2 -> {
                    //占线
                    setMask(false, R.string.voip_incall_busy)
                }
                3 -> {
                    //应答中
                    setMask(true, R.string.voip_incall_answering)
                }
                4 -> setMask(false, 0)
            }
        } else {
            setMask(false, 0)
        }

        // Both positions are in screen coordinates, so their difference is the anchor's offset
        // inside the mask container. For example, an anchor at (300, 900) and a mask at (0, 200)
        // give margins of (300, 700).
        val location = IntArray(2)
        val highlightViewRect = IntArray(2)
        anchorView.getLocationOnScreen(location)
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).getLocationOnScreen(highlightViewRect)
        val layoutParams =
            FrameLayout.LayoutParams(anchorView.width, anchorView.height)
        // Places the highlight copy over the tapped avatar. x and y are relative to the mask
        // container.
        layoutParams.setMargins(
            location[0] - highlightViewRect[0],
            location[1] - highlightViewRect[1],
            0,
            0
        )
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
            findViewById<View>(R.id.include_inactive).layoutParams = layoutParams
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
            findViewById<View>(R.id.include_inactive).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).
                findViewById<View>(R.id.include_active).visibility = View.GONE
    }

    /**
     * Shows the detail layout when the lazy-fragment base reports this page as visible.
     */
    override fun onVisible() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_incall_detail).visibility = View.VISIBLE
    }

    /**
     * Hides the detail layout when the page becomes invisible.
     */
    override fun onInVisible() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_incall_detail).visibility = View.GONE
    }

    /**
     * Builds both grids. The active grid has 4 columns. The inactive grid has 8 columns, the width
     * that the height formula and the popup gravity both assume.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_room_title).text = "${LeiaBoxUtils.getContext().getString(R.string.members)}"
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).recycledViewPool.clear()
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(requireContext(), 8F), 1))
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).adapter = mAvatarActiveAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).isNestedScrollingEnabled = false
        // With no item animator, frequent volume and roster updates rebind in place without change
        // animations.
        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).itemAnimator = null

        requireView().findViewById<RecyclerView>(R.id.rv_avatar).recycledViewPool.clear()
        val groupLayoutManager = GridLayoutManager(requireContext(), 8)
        // View type 0 items fill the whole 8-span row and act as group headers, while every other
        // item takes one cell. This is what makes each corp group start on a new row.
        groupLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mAvatarAdapter.getItemViewType(position) == 0) 8 else 1
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).layoutManager = groupLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(requireContext(), 8F), 0))
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).adapter = mAvatarAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).itemAnimator = null
    }

    override fun initListener() {
        // The close button switches the host's view pager back to page 0; preventRepeatedClick
        // wraps it against rapid repeated taps.
        KeyUtil.preventRepeatedClick(
            requireView().findViewById<HiAlphaImageButton>(R.id.btn_gone),
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (requireActivity() as CallingForActivity).setViewPagerCurrentItem(0)
                }
            }
        )

        requireView().findViewById<HiAlphaImageButton>(R.id.btn_invite).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (v == null)
                    return
                // Opens the contact picker with the full current member list and request code 333;
                // the picked ids come back in onActivityResult.
                Navigator.navigateToInviteContact(requireActivity(), CallingForActivity.mTotalUserList, 333)
            }
        })

        // Taps on the local user or on connected users (state 4) are ignored. Other users get the
        // popup only while their cell shows no status label.
        mAvatarAdapter.setOnItemClickListener(object : InCallAvatarInactiveUserAdapter.OnItemClickListener {
            override fun onClick(
                view: View,
                userStateInfo: ChannelUserStateInfo
            ) {
                if (userStateInfo.isSelf) {
                    return
                }
                if (userStateInfo.sessionState == 4) {
                    return
                }
                val mClStatusBg = view.findViewById<ConstraintLayout>(R.id.cl_status_bg)
                if (userStateInfo.sessionState != 4 && mClStatusBg != null && mClStatusBg.visibility == View.GONE) {
                    // Finds the user's index within their own corp group, because column position
                    // is counted per group. pos stays -1 if the user is not found.
                    var pos = -1
                    val arr =
                        mAvatarAdapter.getCorpUserList(userStateInfo.corpId)
                    for (i in arr.indices) {
                        if (arr[i].userID == userStateInfo.userID) {
                            pos = i
                            break
                        }
                    }
                    //计算点击条目位置,展示位置
                    //每行8个条目,按(位置+1)对8取模决定弹窗的对齐方式
                    var gravity = 1
                    // Position 0 gives (0+1)%8 = 1, so gravity 0 for the first column. Position 7
                    // gives 8%8 = 0, so gravity 2 for the last column. An index of -1 also gives 0
                    // and therefore gravity 2.
                    when ((pos + 1) % 8) {
                        0 -> gravity = 2
                        1 -> gravity = 0
                    }
                    showControlPopMenuOffline(view, userStateInfo, gravity)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Sets the title to the "members" string followed by the count in parentheses; the count is
     * inserted as given.
     */
    fun updateTalkingMemberCountInChannel(count: String) {
        requireView().findViewById<TextView>(R.id.tv_room_title).text = "${LeiaBoxUtils.getContext().getString(R.string.members)}(" + count + ")"
    }

    /**
     * A connected user (state 4) with mic or video on goes to the active grid. Any other user goes
     * to the inactive grid. The user is removed from the other adapter, so each user ends up in
     * exactly one list.
     */
    open fun joinChannelUser(
        info:
        ChannelUserStateInfo
    ) {
        XLog.i(TAG, "joinChannelUser")
        if (info.sessionState == 4 && (info.isVideoOpen || info.isMicOpen)) {
            mAvatarActiveAdapter.addAvatar(info)
            mAvatarAdapter.removeAvatar(info)
        } else {
            mAvatarAdapter.addAvatar(info)
            mAvatarActiveAdapter.removeAvatar(info)
        }
        reOrderUserList()
    }

    /**
     * Quitting is treated as a state update. A user whose state is no longer 4 lands in the
     * inactive grid.
     */
    open fun quitChannelUser(
        info:
        ChannelUserStateInfo
    ) {
        XLog.i(TAG, "quitChannelUser")
        updateChannelUser(info)
    }

    /**
     * Moves the user to the list their new state requires. When the user comes from the other
     * list, the target adapter's addAvatar is used; when they were already in the target list,
     * updateAvatar refreshes them in place. The user is always removed from the opposite adapter,
     * then both grids are re-sorted and resized.
     */
    open fun updateChannelUser(
        info:
        ChannelUserStateInfo
    ) {
        XLog.i(TAG, "updateChannelUser")
        if (info.sessionState == 4) {
            if (!(info.isVideoOpen || info.isMicOpen)) {
                var flag: Any? = null
                // Checks whether this connected, muted user was in the active list until now.
                for (data in mAvatarActiveAdapter.data) {
                    if (data.userID == info.userID) {
                        flag = data
                        break
                    }
                }
                if (flag == null) {
                    mAvatarAdapter.updateAvatar(info)
                } else {
                    mAvatarAdapter.addAvatar(info)
                }
                mAvatarActiveAdapter.removeAvatar(info)
            } else {
                var flag: Any? = null
                // The inactive adapter's data includes non-user items such as headers, so only
                // ChannelUserStateInfo entries are compared.
                for (data in mAvatarAdapter.data) {
                    if (data is ChannelUserStateInfo) {
                        if (data.userID == info.userID) {
                            flag = data
                            break
                        }
                    }
                }
                if (flag == null) {
                    mAvatarActiveAdapter.updateAvatar(info)
                } else {
                    mAvatarActiveAdapter.addAvatar(info)
                }
                mAvatarAdapter.removeAvatar(info)
            }
        } else {
            // Every state other than 4 belongs in the inactive grid, whatever the media flags say.
            mAvatarActiveAdapter.removeAvatar(info)
            mAvatarAdapter.addAvatar(info)
        }
        reOrderUserList()
    }

    /**
     * Sends each speaker's volume to their cell in the active grid. The list must not be null,
     * since !! throws on null. Both loops iterate over copies, so changes to the data during the
     * loop do not affect the scan.
     */
    fun onAudioVolumeIndication(
        speakers: List<MediaAudioVolumeInfo>?
    ) {
        for (speaker in speakers!!.toList()) {
            var position = 0
            for (model in mAvatarActiveAdapter.data.toList()) {
                // Speakers are matched by uid as text. Uid 0 is taken as the local user and
                // matched to the model flagged isSelf.
                if (model.userID == speaker.uid.toString()) {
                    val msg = Message()
                    msg.what = 104
                    // Scales volume from 0..255 to 0..100 using integer division: 255 gives 100,
                    // and 128 gives 12800 / 255 = 50.
                    msg.arg1 = speaker.volume * 100 / 255
                    msg.arg2 = position
                    // A new handler is created per message. Queuing at the front puts the volume
                    // update ahead of other pending work on the main looper.
                    CallingHandler(this).sendMessageAtFrontOfQueue(msg)
                } else if (speaker.uid == 0 && model.isSelf) {
                    val msg = Message()
                    msg.what = 104
                    msg.arg1 = speaker.volume * 100 / 255
                    msg.arg2 = position
                    CallingHandler(this).sendMessageAtFrontOfQueue(msg)
                }
                position++
            }
        }
    }

    /**
     * Accepts any RESULT_OK result without checking the request code. It reads the "inviteUserIds"
     * list and invites everyone on it if the list is non-empty. Any exception during parsing is
     * logged, not thrown.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (data != null) {
                    val invitedContactIds: ArrayList<String>? =
                        data.getStringArrayListExtra("inviteUserIds")
                    if (invitedContactIds != null) {
                        if (invitedContactIds.size > 0) {
                            XLog.i(TAG, "invitedContactIds.size= %d", invitedContactIds.size)
                            for (id in invitedContactIds) {
                                XLog.i(TAG, "invitedContactIds.id= %s", id)
                            }
                            mViewModel.inviteUsers(invitedContactIds)
                        }
                    }
                }
            } catch (e: Exception) {
                XLog.e(TAG, "fragment parse error!!")
            }
        }
    }

    /**
     * Dismisses the offline popup when the fragment pauses; its dismiss listener then hides the
     * mask.
     */
    override fun onPause() {
        super.onPause()
        closePopupWindow()
    }

    /**
     * Dismisses the offline popup only if one exists and is still showing.
     */
    open fun closePopupWindow() {
        offlinePopupWindow?.run {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }


}
