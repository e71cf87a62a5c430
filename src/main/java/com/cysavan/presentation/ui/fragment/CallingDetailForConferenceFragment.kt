/*
 * Shows the member panel of a conference call as two grids. Users at sessionState 4 with video or
 * mic open go in a four-column active grid, and every other user goes in an eight-column grid
 * grouped by corp. Join, update and quit events move each user between the two adapters, and then
 * reOrderUserList re-sorts both lists and resizes the lower grid. Tapping an avatar draws a copy
 * of it over the mask_pop_fl layer and opens a popup menu whose entries depend on that user's
 * state and on whether the local user is compere; each menu action calls mViewModel. Results of
 * add-member, kick-out, conference query and short-link requests come back through LiveDataBus
 * observers registered in initListener.
 */
package com.cysavan.presentation.ui.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.manager.AccountManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.activity.CallingForConferenceActivity
import com.cysavan.presentation.ui.adapter.InCallAvatarActiveUserAdapter
import com.cysavan.presentation.ui.adapter.InCallAvatarInactiveUserAdapter
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.dialog.CommonTipsDialog
import com.cysavan.presentation.ui.widget.recyclerviewhelper.SpaceItemDecoration
import com.cysavan.presentation.ui.widget.smartpopupwindow.SmartPopupWindow
import com.cysavan.presentation.utils.ConferenceUtil
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.widget.NiceImageView
import com.cysavan.publiclib.widget.loadingView.IncallAvatarIndicatorView
import java.lang.ref.WeakReference

/**
 * Overrides the hooks of CallingDetailForCommonFragment: initView, initListener, requestData,
 * closePopupWindow and the three channel-user callbacks. It uses mViewModel, the adapters
 * mAvatarActiveAdapter and mAvatarAdapter, and the popups offlinePopupWindow and
 * invitePopupWindow, none of which are declared in this class.
 */
class CallingDetailForConferenceFragment: CallingDetailForCommonFragment() {
    companion object {
        /**
         * Takes no arguments, so the new fragment gets no argument Bundle.
         */
        fun newInstance(): CallingDetailForConferenceFragment = CallingDetailForConferenceFragment()
    }
    override var TAG = "CallingForConferenceDetailFragment"
    /**
     * Compere action menu for one member. showControlPopMenu builds a new one on every tap, and
     * this field keeps it so closePopupWindow can dismiss it.
     */
    private var controlPopupWindow: SmartPopupWindow? = null
    /**
     * Tooltip that shows a member's corp name. Like controlPopupWindow, it is kept here so
     * closePopupWindow can dismiss it.
     */
    private var cropNamePopupWindow: SmartPopupWindow? = null
    /**
     * Set in showControlPopMenu to the name of the user whose menu was opened last. The kick-out
     * success toast formats this name into kickout_member.
     */
    private var userNameKickOuted : String = ""
    private var inviteText : String? = null
    /**
     * Null until the conference_query_specific observer receives a status-1 result. While it is
     * null, copying the invite link copies the bare short URL.
     */
    private var conferenceDetailInfo : EntityOuterClass.Entity.ConferenceDetailInfo? = null
    /**
     * Replaced by onActivityResult with the ids picked in the contact screen. The
     * conference_add_member observer passes them to inviteUsers once adding succeeds, so the same
     * ids are first added and then invited.
     */
    private var mInvitedContactIds: java.util.ArrayList<String> = java.util.ArrayList()

    /**
     * Must run after every change to either adapter. It puts video-open users first, sorts the
     * grouped list, and gives rv_avatar an explicit height, because initView turns off nested
     * scrolling for that grid.
     */
    private fun reOrderUserList() {
        // sortedByDescending on a Boolean puts true before false, and the sort is stable. Users
        // with video open therefore move to the front, and the others keep their previous relative
        // order. Every item is cast to ChannelUserStateInfo.
        val sortedActiveUserList =
            mAvatarActiveAdapter.data.sortedByDescending() {(it as EntityOuterClass.Entity.ChannelUserStateInfo).isVideoOpen}
        mAvatarActiveAdapter.setList(sortedActiveUserList)
        mAvatarAdapter.sort()
        // Copies the keys into a new list, so the loop does not iterate the map's live key set.
        val corpList = java.util.ArrayList(mAvatarAdapter.mCorpUsersMap.keys)
        var height = 0
        corpList.forEach {
            // Number of avatar rows for one corp, computed as size / 8 + 1. For example, 10 users
            // give 10 / 8 + 1 = 2 rows, and 3 users give 1 row.
            val itemCount = mAvatarAdapter.mCorpUsersMap[it]?.let { userList ->
                userList.size / 8 + 1
            }
            // Each row adds 72dp and each corp adds another 18dp. A corp with 10 users therefore
            // adds 2 × 72 + 18 = 162dp of height, measured in pixels through dip2px.
            itemCount?.let { height += DeviceUtil.dip2px(72f) * it + DeviceUtil.dip2px(18f) }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).let {
            val layoutParams = it.layoutParams
            layoutParams.height = height
            it.layoutParams = layoutParams
        }
        // Full refresh of both grids. setList and sort change the order of many items at once, and
        // the grid height has changed.
        mAvatarAdapter.notifyDataSetChanged()
        mAvatarActiveAdapter.notifyDataSetChanged()
    }

    /**
     * Observers are bound to this fragment as the LifecycleOwner, so they stop receiving results
     * when it is destroyed. Only status 0 and status 1 get handled; any other status is ignored,
     * except in the short-link observer, which treats anything but 1 as an error.
     */
    private fun registerLifeCycleObserver() {

        // Adding the picked contacts to the conference comes first. Only when that reports status
        // 1 are the same ids sent invitations, using the list stored by onActivityResult.
        LiveDataBus.get("conference_add_member").observe(this, Observer<ReqResult<String>> {
            it ?: return@Observer
            when(it.status) {
                0 -> ToastUtils.show(it.errorMsg)
                1 -> mViewModel.inviteUsers(mInvitedContactIds)
            }
        })

        LiveDataBus.get("conference_kickout_member").observe(this, Observer<ReqResult<String>> {
            it ?: return@Observer
            when(it.status) {
                0 -> ToastUtils.show(it.errorMsg)
                // The success text names userNameKickOuted, the user whose control menu was opened
                // last.
                1 -> ToastUtils.show(String.format(resources.getString(R.string.kickout_member), userNameKickOuted))
            }
        })

        // Stores the conference details so the short-link observer can build the invite text from
        // them later.
        LiveDataBus.get("conference_query_specific").observe(this, Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
            if (it.status == 1) {
                conferenceDetailInfo = it.data
            }
        })

        // Result of requestShortLink from the copy-URL menu entry. On status 1 it always puts
        // something on the clipboard. If data is null, the copied URL starts as an empty string.
        LiveDataBus.get("get_short_link").observe(this, Observer<ReqResult<String>> {
            if (it != null && it.status == 1) {
                var url = it.data ?: ""
                // With conference details available, the copied text becomes the generated invite:
                // theme, tag names, begin and end time, plus the short URL. Without them, only the
                // URL is copied.
                conferenceDetailInfo?.let {
                    val inviteText = ConferenceUtil.generateInviteText(
                        it.theme,
                        it.tagInfoListList.map { it.name },
                        it.beginTime,
                        it.endTime,
                        url
                    )
                    url = inviteText
                }
                val systemService =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip has no label; only the plain text matters.
                val clipData = ClipData.newPlainText(null, url)
                systemService.setPrimaryClip(clipData)
                ToastUtils.show(getString(R.string.conference_copy_success))
            } else {
                ToastUtils.show(it?.errorMsg)
            }
        })
    }

    /**
     * Writes the role label of the highlighted active copy. An empty string hides the label
     * instead of showing empty parentheses.
     */
    private fun setActiveRole(role: String) {
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).findViewById<View>(R.id.include_active).findViewById<TextView>(
            R.id.txt_role
        )
            .apply {
                if (role.isEmpty()) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                    this.text = role
                }
            }
    }

    /**
     * Same as setActiveRole, but for the inactive copy's txt_inactive_role label.
     */
    private fun setInActiveRole(role: String) {
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).findViewById<View>(R.id.include_inactive).findViewById<TextView>(
            R.id.txt_inactive_role
        ).apply {
            if (role.isEmpty()) {
                this.visibility = View.GONE
            } else {
                this.visibility = View.VISIBLE
                this.text = role
            }
        }
    }

    /**
     * Controls the status overlay of the inactive copy. With mask true, it shows the spinning
     * indicator and hides the status banner, and msgId is ignored. With mask false, it stops the
     * indicator and shows msgId in the banner, or hides the banner when msgId is 0. For example,
     * setMask(false, R.string.voip_incall_busy) shows a banner with the busy text and no spinner.
     */
    private fun setMask(mask: Boolean, msgId: Int) {
        requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).findViewById<View>(R.id.include_inactive).apply {
            if (mask) {
                this.findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.GONE
                this.findViewById<ConstraintLayout>(R.id.rl_mask).visibility = View.VISIBLE
                this.findViewById<IncallAvatarIndicatorView>(R.id.indicator).show()
            } else {
                this.findViewById<ConstraintLayout>(R.id.rl_mask).visibility = View.GONE
                this.findViewById<IncallAvatarIndicatorView>(R.id.indicator).hide()
                if (msgId == 0) {
                    this.findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.GONE
                } else {
                    this.findViewById<ConstraintLayout>(R.id.cl_status_bg).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.txt_status_label).setText(msgId)
                }
            }
        }
    }

    /**
     * Fills the include_active view with the tapped user's data and places it exactly over the
     * tapped grid item on the mask layer. The mask layer stays visible until the popup's dismiss
     * listener hides it.
     */
    private fun showActivePopMask(
        anchor: View,
        userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo
    ) {
        val maskPopFl = requireView().findViewById<FrameLayout>(R.id.mask_pop_fl)
        maskPopFl.visibility = View.VISIBLE
        maskPopFl.findViewById<View>(R.id.include_active).apply {
            findViewById<TextView>(R.id.txt_name).text =
                if (userStateInfo.isSelf) getString(R.string.user_name_me) else userStateInfo.userName

            // The video icon wins when both video and mic are open. When neither is open, the
            // ImageView is left as it was.
            if (userStateInfo.isVideoOpen)
                findViewById<ImageView>(R.id.img_media).setImageResource(R.drawable.icon_video)
            else if (userStateInfo.isMicOpen)
                findViewById<ImageView>(R.id.img_media).setImageResource(R.drawable.icon_voice)

            findViewById<TextView>(R.id.tv_incall_member_corpname).text = userStateInfo.corpName
            // Role 1 is checked first, so a user holding both roles 1 and 2 shows only the compere
            // label.
            when {
                userStateInfo.rolesList.contains(1) -> setActiveRole("(${resources.getString(R.string.label_compere)})")
                userStateInfo.rolesList.contains(2) -> setActiveRole("(${resources.getString(R.string.label_expert)})")
                else -> setActiveRole("")
            }
            // Loads the avatar without cache only when the user has a photo and a non-empty URL.
            // Otherwise the view draws a text avatar seeded from the user name.
            if (userStateInfo.hasPhoto && userStateInfo.avatarUrl.isNullOrEmpty().not()) {
                GlideUtil.loadAvatarNoCache(
                    HiGlideApp.with(LeiaBoxUtils.getContext()),
                    findViewById<NiceImageView>(R.id.img_avatar_active),
                    LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(userStateInfo.avatarUrl),
                    R.drawable.default_portrait
                )
            } else {
                findViewById<NiceImageView>(R.id.img_avatar_active).setTextSeed(userStateInfo.userName)
            }

            // Both locations are screen coordinates, so subtracting them gives the anchor's
            // position inside maskPopFl. For example, an anchor at (300, 900) with the mask at (0,
            // 200) gives a left margin of 300 and a top margin of 700.
            val location = IntArray(2)
            val maskLocation = IntArray(2)
            anchor.getLocationOnScreen(location)
            maskPopFl.getLocationOnScreen(maskLocation)
            // Copies the anchor's width and height, so the overlay matches the tapped item's size.
            val layoutParams = FrameLayout.LayoutParams(anchor.width, anchor.height)
            // Both margins are relative to the mask container, so the highlighted copy lands over
            // the tapped item.
            layoutParams.setMargins(location[0] - maskLocation[0], location[1] - maskLocation[1], 0, 0)
            this.layoutParams = layoutParams
            // Hides the other copy, so only one highlighted item shows at a time.
            maskPopFl.findViewById<View>(R.id.include_inactive).visibility = View.GONE
            this.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the compere's action menu for one member. isActive selects which grid's copy is drawn
     * under the mask, and align is passed to calculatePopWindowPos to place the menu beside the
     * item. The click handlers capture userInfo as it was at tap time.
     */
    private fun showControlPopMenu(anchor: View, userInfo: EntityOuterClass.Entity.ChannelUserStateInfo, isActive: Boolean, align: Int) {
        if (isActive) {
            showActivePopMask(anchor, userInfo)
        } else {
            showInActivePopMask(anchor, userInfo)
        }
        XLog.i(TAG, "userName:${userInfo.userName}")
        userNameKickOuted = userInfo.userName
        // Only logs the user's roles; it has no effect on the menu.
        if (userInfo.rolesList.size > 0) {
            for (i in 0 until userInfo.rolesList.size) {
                XLog.i(TAG, "roles:${userInfo.rolesList[i]}")
            }
        }

        val contentView: View = View.inflate(context, R.layout.pop_menu_calling_control, null)
        // For users not at sessionState 4, the menu keeps call, kick-out and the expert entry, and
        // drops assign-compere, close-video and close-audio. A user who already holds role 2 sees
        // the expert entry as cancel_expert.
        if (userInfo.sessionState != 4) {
            contentView.findViewById<TextView>(R.id.tv_pop_assign_compere).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.tv_pop_close_video).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.tv_pop_close_audio).visibility = View.GONE
            if (userInfo.rolesList.contains(2)) {
                contentView.findViewById<TextView>(R.id.tv_pop_assign_expert).text =
                    resources.getString(R.string.cancel_expert)
            }
        } else {
            // At sessionState 4, the call entry is hidden. Close-video and close-audio appear only
            // for a stream that is open. Assign-compere is hidden for a user who already has role
            // 1 or whose deviceType is 2.
            contentView.findViewById<TextView>(R.id.tv_pop_call).visibility = View.GONE
            if (!userInfo.isVideoOpen) {
                contentView.findViewById<TextView>(R.id.tv_pop_close_video).visibility = View.GONE
            }
            if (!userInfo.isMicOpen) {
                contentView.findViewById<TextView>(R.id.tv_pop_close_audio).visibility = View.GONE
            }
            if (userInfo.rolesList.contains(1) || userInfo.deviceType == 2) {
                contentView.findViewById<TextView>(R.id.tv_pop_assign_compere).visibility =
                    View.GONE
            }
            if (userInfo.rolesList.contains(2)) {
                contentView.findViewById<TextView>(R.id.tv_pop_assign_expert).text =
                    resources.getString(R.string.cancel_expert)
            }
        }

        // Dismissing the menu, by a tap outside or by any entry's click, hides the whole mask
        // layer and with it the highlighted copy.
        controlPopupWindow = SmartPopupWindow.Builder.build(contentView).createPopupWindow()
        controlPopupWindow?.setDismissListener {
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).visibility = View.GONE
        }
        val pos = SmartPopupWindow.calculatePopWindowPos(anchor, contentView, align)
        // TOP|START gravity makes pos[0] and pos[1] plain x and y offsets from the window's
        // top-left corner.
        controlPopupWindow?.showAtLocation(anchor, Gravity.TOP or Gravity.START,
            pos[0], pos[1])
        // In control mode 3 or 4, kicking out the user returned by getCurrentModeBeCtrlId is
        // refused with the tips dialog. Every other user is kicked out through a one-element id
        // list. The result arrives in the conference_kickout_member observer.
        contentView.findViewById<TextView>(R.id.tv_pop_calling_kickout).setOnClickListener {
            controlPopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            if (CallingForActivity.mControlMode == 4 || CallingForActivity.mControlMode == 3) {
                if ((requireActivity() as CallingForConferenceActivity).getCurrentModeBeCtrlId() == userInfo.userID) {
                   showSlamTipsDialog()
                } else {
                    mViewModel.kickoffMember(arrayListOf<String>().apply {  this.add(userInfo.userID)})
                }
            } else {
                mViewModel.kickoffMember(arrayListOf<String>().apply {  this.add(userInfo.userID)})
            }
        }
        contentView.findViewById<TextView>(R.id.tv_pop_assign_expert).setOnClickListener {
            controlPopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            XLog.i(TAG, "userName:${userInfo.userName}")
            // Builds one ConferenceMemberRole message with role 2 for this user and serializes it
            // to bytes. The same list serves both branches below, which choose by whether the user
            // already holds role 2.
            val roleList: ArrayList<ByteArray> = arrayListOf()
            val arg = EntityOuterClass.Entity.ConferenceMemberRole.newBuilder()
            arg.userId = userInfo.userID
            arg.addRoles(2)
            roleList.add(arg.build().toByteArray())
            if (userInfo.rolesList.contains(2)) {
                mViewModel.delRoleForConference(roleList)// 撤销专家
            } else {
                mViewModel.addRoleForConference(0,roleList) // 设置专家
            }
        }
        contentView.findViewById<TextView>(R.id.tv_pop_assign_compere).setOnClickListener {
            controlPopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            // Hands role 1, the compere role, to the tapped user.
            mViewModel.transferRoleForConference(userInfo.userID, 1)
        }
        contentView.findViewById<TextView>(R.id.tv_pop_close_audio).setOnClickListener {
            controlPopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            // switchMic returns 0 on success; any other value shows the failure toast. If the mic
            // is already closed, nothing happens beyond closing the menu.
            if (userInfo.isMicOpen) {
                if (mViewModel.switchMic(userInfo.userID, false) == 0) {
                    ToastUtils.show(R.string.close_mic_success)
                } else {
                    ToastUtils.show(R.string.close_mic_failed)
                }
            }

        }

        contentView.findViewById<TextView>(R.id.tv_pop_close_video).setOnClickListener {
            controlPopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()

            // Uses the same control-mode guard as kick-out: the user under remote control in mode
            // 3 or 4 gets the tips dialog instead of having the camera closed.
            if (userInfo.isVideoOpen) {
                if (CallingForActivity.mControlMode == 4 ||
                    CallingForActivity.mControlMode == 3 ) {
                    if ((requireActivity() as CallingForConferenceActivity).getCurrentModeBeCtrlId() == userInfo.userID) {
                        showSlamTipsDialog()
                    } else {
                        if (mViewModel.switchCamera(userInfo.userID, false) == 0) {
                            ToastUtils.show(R.string.close_video_success)
                        } else {
                            ToastUtils.show(R.string.close_video_failed)
                        }
                    }
                } else {
                    if (mViewModel.switchCamera(userInfo.userID, false) == 0) {
                        ToastUtils.show(R.string.close_video_success)
                    } else {
                        ToastUtils.show(R.string.close_video_failed)
                    }
                }

            }
        }

        // Re-invites only when the tapped item has a cl_status_bg view and that view is GONE.
        // Otherwise the tap just closes the menu.
        contentView.findViewById<TextView>(R.id.tv_pop_call).setOnClickListener {
            controlPopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            val mask = anchor.findViewById<ConstraintLayout>(R.id.cl_status_bg)
            if (mask != null && mask.visibility == View.GONE) {
                mViewModel.inviteUsers(arrayListOf<String>().apply {  this.add(userInfo.userID)})
                XLog.i(
                    TAG,
                    "重新邀请用户:%s, id:%s",
                    userInfo.userName,
                    userInfo.userID
                )
            }
        }
    }

    /**
     * Menu for a non-compere who taps another member not at sessionState 4; initListener opens it
     * only when that member's status banner is hidden. Its only entry is the re-invite, which
     * works as in the compere menu.
     */
    private fun showControlPopMenuOffline(anchor: View, userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo, align: Int) {
        showInActivePopMask(anchor, userStateInfo)
        val contentView: View =
            View.inflate(context, R.layout.pop_menu_calling_control_offline, null)

        offlinePopupWindow = SmartPopupWindow.Builder.build(contentView).createPopupWindow()
        val pos = SmartPopupWindow.calculatePopWindowPos(anchor, contentView, align)
        pos[0] = pos[0] - 0
        offlinePopupWindow?.showAtLocation(anchor, Gravity.TOP or Gravity.START,
            pos[0], pos[1])
        // Dismissal hides the mask layer, as it does for the compere menu.
        offlinePopupWindow?.setDismissListener {
            requireView().findViewById<FrameLayout>(R.id.mask_pop_fl).visibility = View.GONE
        }
        contentView.findViewById<TextView>(R.id.tv_pop_call).setOnClickListener {
            offlinePopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            val mask = anchor.findViewById<ConstraintLayout>(R.id.cl_status_bg)
            if (mask != null && mask.visibility == View.GONE) {
                mViewModel.inviteUsers(arrayListOf<String>().apply {  this.add(userStateInfo.userID)})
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
     * Tooltip with the full corp name, opened from the corp-tip icon in an active avatar. It wraps
     * its content and sits 2dp from the anchor.
     */
    private fun showCropNamePop(anchor: View, cropName: String) {
        val popLayout: View = LayoutInflater.from(requireActivity())
            .inflate(R.layout.layout_crop_name_pop, null, false)
        popLayout.findViewById<TextView>(R.id.tv_crop_name).text = cropName
        cropNamePopupWindow = SmartPopupWindow.Builder.build(popLayout).createPopupWindow()
        cropNamePopupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        cropNamePopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        cropNamePopupWindow?.showAtAnchorView(
            anchor,
            2,
            0,
            0,
            DensityUtil.dp2px(2F)
        )
    }

    /**
     * Same placement as showActivePopMask, but for the inactive copy. The status overlay is also
     * set from sessionState and stateReason.
     */
    private fun showInActivePopMask(anchor: View, userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val maskPopFl = requireView().findViewById<FrameLayout>(R.id.mask_pop_fl)
        maskPopFl.visibility = View.VISIBLE
        maskPopFl.findViewById<View>(R.id.include_inactive).apply {
            findViewById<TextView>(R.id.txt_name).text =
                if (userStateInfo.isSelf) getString(R.string.user_name_me) else userStateInfo.userName

            when {
                userStateInfo.rolesList.contains(1) -> setInActiveRole("(${resources.getString(R.string.label_compere)})")
                userStateInfo.rolesList.contains(2) -> setInActiveRole("(${resources.getString(R.string.label_expert)})")
                else -> setInActiveRole("")
            }
            if (userStateInfo.hasPhoto && userStateInfo.avatarUrl.isNullOrEmpty().not()) {
                GlideUtil.loadAvatarNoCache(
                    HiGlideApp.with(LeiaBoxUtils.getContext()),
                    findViewById<NiceImageView>(R.id.img_avatar_inactive),
                    LeiaBoxUtils.getContactManager().getAbsoluteAvatarUrl(userStateInfo.avatarUrl),
                    R.drawable.default_portrait
                )
            } else {
                findViewById<NiceImageView>(R.id.img_avatar_inactive).setTextSeed(userStateInfo.userName)
            }

            // The local user's own copy never shows a spinner or a status banner.
            if (!userStateInfo.isSelf) {
                // Maps state to overlay. sessionState 0 and 3 show a spinner. sessionState 2 shows
                // the busy banner, and sessionState 4 clears everything. sessionState 1 depends on
                // stateReason: reasons 1, 2 and 3 give leave, lost-connection and busy banners,
                // reason 8 gives offline for deviceType 0 and timeout otherwise, and any other
                // reason gives the waiting spinner. A sessionState outside 0 to 4 leaves the
                // overlay as the last call set it.
                when (userStateInfo.sessionState) {
                    0 -> {
                        setMask(true, R.string.voip_incall_waiting)
                    }
                    1 -> {
                        when (userStateInfo.stateReason) {
                            0 -> setMask(
                                true,
                                R.string.voip_incall_waiting
                            )
                            1 -> setMask(
                                false,
                                R.string.voip_incall_leave
                            )
                            2 -> setMask(
                                false,
                                R.string.voip_incall_lost_connect
                            )
                            3 -> setMask(
                                false,
                                R.string.voip_incall_busy
                            )
                            8 -> {
                                when (userStateInfo.deviceType) {
                                    0 -> setMask(
                                        false,
                                        R.string.voip_incall_offline
                                    )
                                    else -> {
                                        setMask(false, R.string.voip_incall_timeout)
                                    }
                                }
                            }
                            else -> setMask(true, R.string.voip_incall_waiting)
                        }
                    }
                    2 -> {
                        setMask(false, R.string.voip_incall_busy)
                    }
                    3 -> {
                        setMask(true, R.string.voip_incall_answering)
                    }
                    4 -> {
                        setMask(false, 0)
                    }
                }
            } else {
                setMask(false, 0)
            }

            val location = IntArray(2)
            val maskLocation = IntArray(2)
            anchor.getLocationOnScreen(location)
            maskPopFl.getLocationOnScreen(maskLocation)

            val layoutParams = FrameLayout.LayoutParams(anchor.width, anchor.height)
            layoutParams.setMargins(location[0] - maskLocation[0], location[1] - maskLocation[1], 0, 0)
            this.layoutParams = layoutParams

            this.visibility = View.VISIBLE
            maskPopFl.findViewById<View>(R.id.include_active).visibility = View.GONE
        }
    }


    /**
     * Menu under the invite button with two entries: pick contacts to invite, or copy a join link.
     */
    private fun showInvitePopMenu(anchorView: View) {
        val contentView: View = View.inflate(context, R.layout.pop_menu_calling_invite, null)

        invitePopupWindow = SmartPopupWindow.Builder.build(contentView).createPopupWindow()
        invitePopupWindow?.showAtAnchorView(
            anchorView,
            1,
            4,
            0,
            -10,
            true
        )

        contentView.findViewById<TextView>(R.id.tv_pop_invite).setOnClickListener {
            invitePopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            // Refuses to open the contact picker once the call's total user list has reached
            // Constants.MAX_CALL_MEMBER. The picker gets the current list and INVITE_REQUEST_CODE;
            // onActivityResult reads the picked ids from the inviteUserIds extra.
            if (CallingForActivity.mTotalUserList.size >= Constants.MAX_CALL_MEMBER) {
                ToastUtils.show(String.format(getString(R.string.laber_max_collaborator), Constants.MAX_CALL_MEMBER))
            } else {
                Navigator.navigateToInviteContact(requireActivity(), CallingForActivity.mTotalUserList, Constants.INVITE_REQUEST_CODE)
            }
        }

        contentView.findViewById<TextView>(R.id.tv_pop_copy_url).setOnClickListener {
            invitePopupWindow?.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            // Builds a join-conference URL scheme from the conference id, with the three other
            // fields empty. It then asks for a short link, and the get_short_link observer copies
            // the result to the clipboard.
            val generateUrlScheme = LeiaBoxUtils.getAccountManager().generateUrlScheme(
                AccountManager.URL_SCHEME_ACTION.JOIN_CONFERENCE, "", "", "",
                mViewModel.conferenceId
            )
            mViewModel.requestShortLink(generateUrlScheme)
        }
    }

    /**
     * Shown when kick-out or close-video targets the user currently under remote control in mode 3
     * or 4. Confirm only dismisses the dialog.
     */
    private fun showSlamTipsDialog() {
        val slamTipsDialog =  CommonTipsDialog(
            context,getString(R.string.tips),
            getString(R.string.remote_control_close_video_error),
            getString(R.string.dialog_tips_got_it)
        )
        slamTipsDialog.setConfirmListener {
            slamTipsDialog.dismiss()
        }
        slamTipsDialog.show()
    }

    /**
     * Lets the parent close its own popups, then dismisses the two popups owned here if they are
     * showing.
     */
    override fun closePopupWindow(){
        super.closePopupWindow()
        if (controlPopupWindow != null && controlPopupWindow!!.isShowing) {
            controlPopupWindow!!.dismiss()
        }
        if (cropNamePopupWindow != null && cropNamePopupWindow!!.isShowing) {
            cropNamePopupWindow!!.dismiss()
        }
    }

    /**
     * Must run after the view exists, since every lookup uses requireView. It also registers the
     * LiveDataBus observers, so the request results above are only handled once this has run.
     */
    override fun initListener() {
        registerLifeCycleObserver()
        // btn_gone moves the activity's ViewPager back to page 0, with a guard against repeated
        // clicks.
        KeyUtil.preventRepeatedClick(requireView().findViewById<HiAlphaImageButton>(R.id.btn_gone), View.OnClickListener {
            (requireActivity() as CallingForActivity).setViewPagerCurrentItem(0)
        })
        requireView().findViewById<HiAlphaImageButton>(R.id.btn_invite)
            .setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    if (null != v) showInvitePopMenu(v)
                }
            })
        // Only a compere tapping someone else gets the control menu; any other tap on an active
        // avatar does nothing.
        mAvatarActiveAdapter.setOnItemClickListener(object : InCallAvatarActiveUserAdapter.OnItemClickListener {
            override fun onClick(v: View, position: Int) {
                if (mViewModel.selfIsCompere() && !mAvatarActiveAdapter.getItem(position).isSelf ) {
                    // Picks the menu alignment from the item's column in the four-column grid.
                    // Position 0 gives code 1 and align 0 for the first column. Position 3 or 7
                    // gives code 0 and align 2 for the last column. Positions 1 and 2 give align
                    // 1.
                    val code = (position + 1) % 4
                    val align = when(code) {
                        0 -> 2
                        1 -> 0
                        else -> 1
                    }
                    showControlPopMenu(v, mAvatarActiveAdapter.getItem(position), true, align)
                }
            }
        })
        // Only the corp-tip icon of an active avatar reacts; clicks on other child views are
        // ignored.
        mAvatarActiveAdapter.setOnItemChildClickListener(OnItemChildClickListener { _, view, position ->
            val corpName = mAvatarActiveAdapter.getItem(position).corpName
            when (view.id) {
                R.id.view_active_avatar_crop_tip -> {
                    showCropNamePop(view, corpName)
                }
                else -> {}
            }
        })
        mAvatarAdapter.setOnItemClickListener(object : InCallAvatarInactiveUserAdapter.OnItemClickListener {
            override fun onClick(v: View, userStateInfo: EntityOuterClass.Entity.ChannelUserStateInfo) {
                val corpId = userStateInfo.corpId
                val list = mAvatarAdapter.getCorpUserList(corpId)
                // The index is taken inside the user's own corp list because each corp starts a
                // new row of 8 in rv_avatar. If the user is not found, the index is -1, which
                // gives code 0 and align 2.
                val index : Int = list.indexOfFirst {
                    (it as EntityOuterClass.Entity.ChannelUserStateInfo).userID == userStateInfo.userID
                }
                // Same alignment rule as the active grid, but with 8 columns. Index 0 gives align
                // 0, index 7 gives code 0 and align 2, and indexes 1 to 6 give align 1.
                val code = (index + 1) % 8
                val align = when(code) {
                    0 -> 2
                    1 -> 0
                    else -> 1
                }
                // A compere gets the full menu for anyone but themselves. A non-compere gets the
                // re-invite menu only when the user is not at sessionState 4 and that item's
                // status banner is hidden. Taps on one's own avatar do nothing.
                if (mViewModel.selfIsCompere() && !userStateInfo.isSelf) {
                    showControlPopMenu(v, userStateInfo, false, align)
                } else if (!mViewModel.selfIsCompere() && !userStateInfo.isSelf) {
                    val mask = v.findViewById<ConstraintLayout>(R.id.cl_status_bg)
                    if (userStateInfo.sessionState != 4 && mask != null && mask.visibility == View.GONE) {
                        showControlPopMenuOffline(v, userStateInfo, align)
                    }
                }
            }
        })
    }

    /**
     * Sets up both grids. Active users sit four per row. Grouped users sit eight per row, with
     * items of view type 0 spanning the whole row.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_room_title).text =
            LeiaBoxUtils.getContext().getString(R.string.members)

        requireView().findViewById<RecyclerView>(R.id.rv_avatar_active).apply {
            // Clears any recycled views before the layout manager and adapter are attached.
            recycledViewPool.clear()
            layoutManager =
                GridLayoutManager(requireContext(), 4)
            addItemDecoration(
                SpaceItemDecoration(
                    DensityUtil.dp2px(requireContext(), 8f),
                    1
                )
            )
            adapter = mAvatarActiveAdapter
            setNestedScrollingEnabled(false)
            // With no item animator, the frequent volume payload updates from CallingHandler
            // redraw the item in place without a change animation.
            itemAnimator = null
        }
        requireView().findViewById<RecyclerView>(R.id.rv_avatar).apply {
            recycledViewPool.clear()

            val layoutManager = GridLayoutManager(requireContext(), 8)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Items of view type 0 take all 8 spans, so each one occupies a full row.
                    // Every other item takes one cell.
                    val spanSize = if (mAvatarAdapter.getItemViewType(position) == 0) 8 else 1
                    return spanSize
                }
            }
            this.layoutManager = layoutManager


            addItemDecoration(
                SpaceItemDecoration(
                    DensityUtil.dp2px(requireContext(), 8f),
                    0
                )
            )
            requireView().findViewById<RecyclerView>(R.id.rv_avatar).adapter =
                mAvatarAdapter
            requireView().findViewById<RecyclerView>(R.id.rv_avatar)
                .setNestedScrollingEnabled(false)
            requireView().findViewById<RecyclerView>(R.id.rv_avatar).itemAnimator = null
        }

    }



    /**
     * Keeps each user in exactly one grid. Video or mic open at sessionState 4 puts the user in
     * the active grid; anything else puts them in the grouped grid. The user is removed from the
     * other adapter in both cases.
     */
    override fun joinChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG,"joinChannelUser,corpId:${info.corpId},corpName:${info.corpName}")
        if (info.sessionState != 4 || (!info.isVideoOpen && !info.isMicOpen)) {
            mAvatarAdapter.addAvatar(info)
            mAvatarActiveAdapter.removeAvatar(info)
        } else {
            mAvatarActiveAdapter.addAvatar(info)
            mAvatarAdapter.removeAvatar(info)
        }
        reOrderUserList()
    }

    /**
     * Also fetches the conference details. The result arrives in the conference_query_specific
     * observer and is used for the invite text.
     */
    override fun requestData() {
        super.requestData()
        mViewModel.querySpecificConference()
    }

    /**
     * Moves or refreshes one user, then re-sorts and resizes through reOrderUserList. For example,
     * a user at sessionState 4 who turns both video and mic off leaves the active grid and is
     * added to, or updated in, the grouped grid. The grouped adapter's data can hold items of
     * other types, so its lookups check the type first, while active data is cast directly.
     */
    override fun updateChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG,"updateChannelUser,corpId:${info.corpId},corpName:${info.corpName}")
        if (info.sessionState == 4 ) {
            if (info.isVideoOpen || info.isMicOpen) {
                if (mAvatarAdapter.data.find { it is EntityOuterClass.Entity.ChannelUserStateInfo && it.userID == info.userID } != null) {
                    mAvatarAdapter.removeAvatar(info)
                }
                val activeUser = mAvatarActiveAdapter.data.find { (it as EntityOuterClass.Entity.ChannelUserStateInfo).userID == info.userID }
                if (activeUser == null) {
                    mAvatarActiveAdapter.addAvatar(info)
                } else {
                    mAvatarActiveAdapter.updateAvatar(info)
                }
            } else {
                if (mAvatarActiveAdapter.data.find { (it as EntityOuterClass.Entity.ChannelUserStateInfo).userID == info.userID } != null ) {
                    mAvatarActiveAdapter.removeAvatar(info)
                }
                val inactiveUser = mAvatarAdapter.data.find { it is EntityOuterClass.Entity.ChannelUserStateInfo && it.userID == info.userID }
                if (inactiveUser == null) {
                    mAvatarAdapter.addAvatar(info)
                } else {
                    mAvatarAdapter.updateAvatar(info)
                }
            }
        } else {
            // Any user not at sessionState 4 is removed from the active grid before the grouped
            // grid is updated.
            if (mAvatarActiveAdapter.data.find { (it as EntityOuterClass.Entity.ChannelUserStateInfo).userID == info.userID } != null ) {
                mAvatarActiveAdapter.removeAvatar(info)
            }
            val inactiveUser = mAvatarAdapter.data.find { it is EntityOuterClass.Entity.ChannelUserStateInfo && it.userID == info.userID }
            if (inactiveUser == null) {
                // forNumber returns null for an unknown reason number. Null is not SReasonKickOut,
                // so such a user is still added.
                if (Enums.StateReason.forNumber(info.stateReason) != Enums.StateReason.SReasonKickOut) {
                    mAvatarAdapter.addAvatar(info)
                }
            } else {
                // A kicked-out user is dropped from the grouped grid instead of being shown with a
                // status.
                if (Enums.StateReason.forNumber(info.stateReason) != Enums.StateReason.SReasonKickOut) {
                    mAvatarAdapter.updateAvatar(info)
                } else {
                    mAvatarAdapter.removeAvatar(info)
                } 
            }
        }
        reOrderUserList()
    }

    /**
     * The quit event is handled as an ordinary state update, so the info's sessionState and
     * stateReason decide where the user ends up.
     */
    override fun quitChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(TAG,"quitChannelUser")
        updateChannelUser(info)
    }

    /**
     * Runs on the main looper, so it may touch the adapter directly. The fragment is held through
     * a WeakReference, and messages that arrive after the fragment is gone are dropped.
     */
    class CallingHandler(callingDetailFragment: CallingDetailForConferenceFragment) :
        Handler(Looper.getMainLooper()) {
        private val mCallingDetailFragment: WeakReference<CallingDetailForConferenceFragment?> =
            WeakReference(callingDetailFragment)

        override fun handleMessage(msg: Message) {
            val callingDetailFragment = mCallingDetailFragment.get()
            if (callingDetailFragment != null) {
                // Volume indication; arg1 is the volume, arg2 the item position
                if (msg.what == Constants.MESSAGE_NOTIFY_VOLUME) {
                    // The Bundle goes to notifyItemChanged as a payload under the key
                    // volumeProgress. The adapter therefore receives the volume as a partial
                    // update for that one position.
                    val bundle = Bundle()
                    bundle.putInt("volumeProgress",msg.arg1)
                    callingDetailFragment.mAvatarActiveAdapter.notifyItemChanged(msg.arg2, bundle)
                }
            }
        }
    }

    /**
     * Ignores requestCode; any OK result carrying data is read as an invite result. A missing or
     * empty inviteUserIds list does nothing, and any exception while reading it is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        try {
            val invitedContactIds = data.getStringArrayListExtra("inviteUserIds")
            if (invitedContactIds != null && invitedContactIds.size > 0) {
                XLog.i(TAG,"invitedContactIds.size= %d", invitedContactIds.size )
                for (id:String in invitedContactIds) {
                    XLog.i(TAG,"invitedContactIds.id= %s", id )
                }
                // Stores the ids before addMembers is called, so the conference_add_member
                // observer can invite these same users once adding succeeds.
                mInvitedContactIds = invitedContactIds
                mViewModel.addMembers(invitedContactIds)
            }
        } catch (e: Exception) {
            XLog.e(TAG,"fragment parse error!!")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
