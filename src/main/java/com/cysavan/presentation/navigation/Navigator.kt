/*
 * Starts every screen change in the app from one place. Each companion function builds an explicit
 * Intent for one target screen, puts extras under the string keys that screen reads, and sets
 * launch flags. It then starts the screen in one of four ways: directly, for a result, through
 * BgStart, or after a delay. Most functions then play the shared slide animation. Call-related
 * entry points use private builders that pack call data into a Bundle. Some of them first check
 * that the IM connection is up or that the calling Activity is still alive, and some send local
 * broadcasts to announce incoming or outgoing calls.
 */
package com.cysavan.presentation.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.textfield.TextInputLayout
import com.drasarex.inspection_module.ui.activity.InspectionMainActivity
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.manager.IMManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.ui.FilePickerActivity
import com.cysavan.presentation.filebrowser.ui.FileReceiveActivity
import com.cysavan.presentation.ui.activity.AboutActivity
import com.cysavan.presentation.ui.activity.AddContactActivity
import com.cysavan.presentation.ui.activity.AddContactInfoActivity
import com.cysavan.presentation.ui.activity.AttachmentReceiveInCallActivity
import com.cysavan.presentation.ui.activity.CallingForCommonActivity
import com.cysavan.presentation.ui.activity.CallingForConferenceActivity
import com.cysavan.presentation.ui.activity.ChatActivity
import com.cysavan.presentation.ui.activity.ChatDetailActivity
import com.cysavan.presentation.ui.activity.ClipPictureActivity
import com.cysavan.presentation.ui.activity.CollaborationAddressBookActivity
import com.cysavan.presentation.ui.activity.CollaborationDetailActivity
import com.cysavan.presentation.ui.activity.ComingCallForCommonActivity
import com.cysavan.presentation.ui.activity.ComingCallForConferenceActivity
import com.cysavan.presentation.ui.activity.ConferenceDetailActivity
import com.cysavan.presentation.ui.activity.ConferenceListActivity
import com.cysavan.presentation.ui.activity.ConferenceModifyActivity
import com.cysavan.presentation.ui.activity.ConferenceNoticeActivity
import com.cysavan.presentation.ui.activity.ContactDetailActivity
import com.cysavan.presentation.ui.activity.DeleteCollaboratorActivity
import com.cysavan.presentation.ui.activity.FeedbackActivity
import com.cysavan.presentation.ui.activity.GroupMemberActivity
import com.cysavan.presentation.ui.activity.GroupNameEditActivity
import com.cysavan.presentation.ui.activity.GuidePageActivity
import com.cysavan.presentation.ui.activity.HelpActivity
import com.cysavan.presentation.ui.activity.ImageDetailsActivity
import com.cysavan.presentation.ui.activity.LoginActivity
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.activity.MakingCallActivity
import com.cysavan.presentation.ui.activity.MarkerClusterActivity
import com.cysavan.presentation.ui.activity.MultiSelectContactActivity
import com.cysavan.presentation.ui.activity.MultiSelectDepartmentActivity
import com.cysavan.presentation.ui.activity.NameEditActivity
import com.cysavan.presentation.ui.activity.NewCollaborationActivity
import com.cysavan.presentation.ui.activity.OrderConferenceSuccessActivity
import com.cysavan.presentation.ui.activity.PwdFindNewPwdActivity
import com.cysavan.presentation.ui.activity.PwdFindVerifyCodeActivity
import com.cysavan.presentation.ui.activity.PwdFindVerifyPhoneActivity
import com.cysavan.presentation.ui.activity.RegisterActivity
import com.cysavan.presentation.ui.activity.RegisterNameEditActivity
import com.cysavan.presentation.ui.activity.RegisterPwdInputActivity
import com.cysavan.presentation.ui.activity.SearchActivity
import com.cysavan.presentation.ui.activity.SearchMoreActivity
import com.cysavan.presentation.ui.activity.SelectConferenceTagActivity
import com.cysavan.presentation.ui.activity.SelectEnvironmentActivity
import com.cysavan.presentation.ui.activity.ServerSettingActivity
import com.cysavan.presentation.ui.activity.SettingActivity
import com.cysavan.presentation.ui.activity.SettingResolutionActivity
import com.cysavan.presentation.ui.activity.SystemHintActivity
import com.cysavan.presentation.ui.activity.UnRegisterActivity
import com.cysavan.presentation.ui.activity.UnRegisterFormActivity
import com.cysavan.presentation.ui.activity.UnRegisterHelpActivity
import com.cysavan.presentation.ui.activity.UnRegisterSuccessActivity
import com.cysavan.presentation.ui.activity.UnRegisterVerifyCodeActivity
import com.cysavan.presentation.ui.activity.UseProtocolActivity
import com.cysavan.presentation.ui.activity.UserInfoEditActivity
import com.cysavan.presentation.ui.activity.VerifyCodeActivity
import com.cysavan.presentation.ui.widget.NbButton
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * Holds no instance state. All entry points live in the companion object, so callers use
 * Navigator.navigateX(...) without creating an instance.
 */
class Navigator {

    companion object {
        /**
         * Tag passed to every XLog.i call, so all navigation log lines can be filtered together.
         */
        private const val TAG = "Navigator"
        /**
         * Replaces the system transition with the app's enter and exit animations.
         * overridePendingTransition only affects the transition that comes right after a
         * startActivity or finish on the same Activity, which is why every caller invokes it
         * immediately after starting.
         */
        private fun navigateAnimCommon(context: Activity) {
            context.overridePendingTransition(R.anim.activity_in_enter, R.anim.activity_in_exit)
        }

        /**
         * Opens the inspection module's main screen with from_login set to false, plus the token
         * and userId passed in, then plays the common animation. The calling screen stays on the
         * back stack.
         */
        fun navigationInspection(context: Activity, token: String, userId: String) {
            XLog.i(TAG, "navigationConferenceList")
            val intent = Intent(context, InspectionMainActivity::class.java)
            intent.putExtra("from_login", false)
            intent.putExtra("token", token)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 默认的添加联系人界面 > 搜索
         */
        fun navigateAddContactToSearch(
            context: Activity, key: String, view: View? = null
        ) {
            // Opens the search screen in add-contact mode with the key prefilled. When a view is
            // given, it becomes a shared element named by R.string.searchInputTrans, so the target
            // screen must tag its matching view with the same transition name.
            XLog.i(TAG, "navigateAddContactToSearch")

            val intent = Intent(context, SearchActivity::class.java)
            // FLAG_ACTIVITY_SINGLE_TOP reuses a SearchActivity already on top of the stack instead
            // of stacking a second one. In that case the new extras arrive through onNewIntent
            // rather than onCreate.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // SearchActivity tells its modes apart by this intentAction string.
            // navigateAddressBookToSearch starts the same activity with actionAddressBook.
            intent.putExtra("intentAction", "actionAddContact")
            intent.putExtra("searchKey", key)

            // Stays null when no view is passed. startActivity accepts a null options bundle and
            // then launches without a scene transition.
            var bundle: Bundle? = null
            view?.let {
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context, it, context.resources.getString(R.string.searchInputTrans)
                ).toBundle()
            }

            context.startActivity(intent, bundle)
            // The elvis runs navigateAnimCommon only when bundle is null, so the slide never
            // competes with a shared-element transition. Example: view = null gives bundle null
            // and the slide plays; a non-null view gives a bundle and only the scene transition
            // plays.
            bundle ?: navigateAnimCommon(context)
        }

        /**
         * 默认的添加联系人界面 > 搜索 更多
         */
        fun navigateAddContactToSearchMore(
            context: Activity, key: String, matchContactBaseInfoItems: ArrayList<EntityOuterClass.Entity.MatchContactBaseInfoItem>?, view: View? = null
        ) {
            // Follows the same flow as navigateAddContactToSearch but targets the more-results
            // list. The items already matched are handed over under "data"; a null list is stored
            // as a null extra.
            XLog.i(TAG, "navigateAddContactToSearchMore")

            val intent = Intent(context, SearchMoreActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("searchKey", key)
            // ArrayList is Serializable, so this call selects the Serializable putExtra overload
            // and the items travel to the new screen by serialization.
            intent.putExtra("data", matchContactBaseInfoItems)

            var bundle: Bundle? = null
            view?.let {
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context, it, context.resources.getString(R.string.searchInputTrans)
                ).toBundle()
            }

            context.startActivity(intent, bundle)
            bundle ?: navigateAnimCommon(context)
        }

        /**
         * 默认的联系人界面 > 搜索
         */
        fun navigateAddressBookToSearch(
            context: Activity, view: View? = null
        ) {
            // Opens the same SearchActivity in address-book mode, without a search key. The
            // optional view becomes the shared search element, as in the add-contact entry point.
            XLog.i(TAG, "navigateAddressBookToSearch")

            val intent = Intent(context, SearchActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("intentAction", "actionAddressBook")

            var bundle: Bundle? = null
            view?.let {
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context, it, context.resources.getString(R.string.searchInputTrans)
                ).toBundle()
            }

            context.startActivity(intent, bundle)
            // Same rule as the other search entry points: the default slide plays only when no
            // shared element was set up.
            bundle ?: navigateAnimCommon(context)
        }

        /**
         * 通话 转-> 通话中接收文件页面
         */
        fun navigateCallToAttachmentReceive(context: Activity, conferenceId: String) {
            // Opens the in-call attachment list for the conference identified by conferenceId.
            XLog.i(TAG, "navigateCallToAttachmentReceive")
            val intent = Intent(context, AttachmentReceiveInCallActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("conferenceId", conferenceId)
            // Assigning flags replaces everything set before, including the NEW_TASK added above.
            // The launch therefore runs with FLAG_ACTIVITY_SINGLE_TOP alone, so keep the order in
            // mind when adding flags.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 通话 转-> 文件接收
         */
        fun navigateCallToFileReceive(context: Activity) {
            // Opens the file receive screen with no extras. Here too the flags assignment after
            // addFlags leaves only SINGLE_TOP in effect.
            XLog.i(TAG, "navigateCallToFileReceive")
            val intent = Intent(context, FileReceiveActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 默认的联系人界面 -> 联系人详情
         */
        fun navigateContactToDetail(context: Activity, userId: String) {
            // Opens a contact's detail page by userId. The overload that also takes shareName adds
            // that one extra and is otherwise the same.
            XLog.i(TAG, "navigateContactToDetail")
            val intent = Intent(context, ContactDetailActivity::class.java)
            intent.putExtra("userId", userId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 登录界面 -> 找回密码界面
         */
        fun navigateLoginToFindPwd(context: Activity) {
            // Starts password recovery at its first step, the phone verification screen. The login
            // screen stays underneath it.
            XLog.i(TAG, "navigateLoginToFindPwd")
            val intent = Intent(context, PwdFindVerifyPhoneActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        fun navigateLoginToRegister(
            context: Activity,
            btn: NbButton,
            textView: TextView,
            textInputLayout: TextInputLayout,
            pwdFindToBack: TextView
        ) {
            // Moves from login to registration with four shared elements: the input layout, the
            // button, the register text and the back text. Each is paired with its transition name
            // from resources, so RegisterActivity has to use the same four names for the elements
            // to be matched.
            XLog.i(TAG, "navigateLoginToRegister")
            val intent = Intent(context, RegisterActivity::class.java)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context,
                Pair(textInputLayout, context.resources.getString(R.string.loginTextInputTrans)),
                Pair(btn, context.resources.getString(R.string.loginBtnTrans)),
                Pair(textView, context.resources.getString(R.string.loginRegisterTrans)),
                Pair(pwdFindToBack, context.resources.getString(R.string.pwdFindToBack))
            )
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent, options.toBundle())
            // The slide override is applied here even though a scene-transition bundle was passed.
            // The search entry points, by contrast, skip the slide whenever a bundle exists.
            navigateAnimCommon(context)
        }

        /**
         * 登录界面 -> 选择环境
         */
        fun navigateLoginToSelectEnvironment(context: Activity) {
            // Opens the environment selection screen from login, with no extras.
            XLog.i(TAG, "navigateLoginToSelectEnvironment")
            val intent = Intent(context, SelectEnvironmentActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        fun navigateRegisterToVerifyCode(
            context: Activity, phone: String, imageCode: String, pwdFindToBack: TextView
        ) {
            // Carries the phone number and image code to the verify-code screen. Only the back
            // text view is shared, under the name R.string.pwdFindToBack, the same name
            // navigateLoginToRegister uses.
            XLog.i(TAG, "navigateRegisterToVerifyCode")
            // The options bundle is built before the intent. Both are only read by startActivity,
            // so this order has no effect on the result.
            val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context, Pair(pwdFindToBack, context.resources.getString(R.string.pwdFindToBack))
            ).toBundle()
            val intent = Intent(context, VerifyCodeActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("imageCode", imageCode)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent, bundle)
            navigateAnimCommon(context)
        }


        /**
         * 通话界面-> 添加会议成员
         * */
        fun navigateToAddConferenceMember(
            context: Activity,
            users: List<String>,
            requestCode: Int, count: Int
        ) {
            // Opens the multi-select contact picker in conferenceAddMember mode. callingUsers
            // lists the users already in the call, and count is passed on as
            // conferenceInviteCount. The choice returns to the caller's onActivityResult under
            // requestCode, and no custom animation is applied.
            XLog.i(TAG, "navigateToAddConferenceMember")
            val intent = Intent(context, MultiSelectContactActivity::class.java)
            // ArrayList(users) copies the list into an ArrayList, which is Serializable. A plain
            // List parameter would not match any putExtra overload.
            intent.putExtra(
                "callingUsers", ArrayList(users)
            )
            intent.putExtra("intentTheme", "themeLight")
            intent.putExtra("intentAction", "conferenceAddMember")
            intent.putExtra("conferenceInviteCount", count)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * 添加联系人界面-> 添加联系人
         * */
        fun navigateToAddContact(context: Activity) {
            // Opens the add-contact screen with no extras.
            XLog.i(TAG, "navigateToAddContact")
            val intent = Intent(
                context, AddContactActivity::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 添加联系人界面-> 添加联系人详情
         * */
        fun navigateToAddContactInfo(
            context: Activity, externalContactInfo: EntityOuterClass.Entity.ExternalContactInfo
        ) {
            // Shows an external contact's details before adding. The sibling overload stores an
            // InviteInfo under the same "info" key, so AddContactInfoActivity can receive either
            // type under that key.
            XLog.i(TAG, "navigateToAddContactInfo")
            val intent = Intent(context, AddContactInfoActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("info", externalContactInfo)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 点击按钮 -> 添加聊天室个成员
         */
        fun navigateToAddMembers(
            context: Activity, users: List<String>, requestCode: Int
        ) {
            // Opens the picker in actionAddMember mode for a chat room. groupMemberUserIds carries
            // the current members, and the result returns under requestCode.
            XLog.i(TAG, "navigateToAddMembers")
            val intent = Intent(
                context, MultiSelectContactActivity::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("intentTheme", "themeLight")
            intent.putExtra("intentAction", "actionAddMember")
            intent.putExtra("groupMemberUserIds", ArrayList(users))
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * 跳转系统浏览器
         */
        fun navigateToBrowser(context: Activity, url: String) {
            // Hands the URL to whatever installed app handles ACTION_VIEW for that Uri. If no app
            // does, startActivity throws ActivityNotFoundException, and this method does not catch
            // it.
            XLog.i(TAG, "navigateToBrowser")
            val uri = Uri.parse(url)
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        /**
         * 点击按钮 -> 聊天
         */
        fun navigateToChat(
            context: Activity,
            id: String,
            type: Int,
            mode: Int,
            needFinish: Boolean
        ) {
            // Opens a chat identified by id, type and mode. With needFinish set to true, the
            // caller is finished after the launch, so pressing back from the chat skips it.
            XLog.i(TAG, "navigateToChat")
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("id", id)
            intent.putExtra("mode", mode)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
            // finish runs only after the start and animation calls, so the chat is already
            // launching when this screen goes away.
            if (needFinish) {
                context.finish()
            }
        }

        /**
         * 点击按钮 -> 聊天设置
         */
        fun navigateToChatDetail(context: Activity, id: String, type: Int) {
            // Opens chat settings for the same id and type pair that ChatActivity receives.
            XLog.i(TAG, "navigateToChatDetail")
            val intent = Intent(context, ChatDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 群聊详情 -> 成员
         */
        fun navigateToChatMemberActivity(context: Activity, id: String, type: Int, requestCode: Int) {
            // Opens the group member list for a result identified by requestCode. Unlike most
            // picker launches, this one also plays the slide animation.
            XLog.i(TAG, "navigateToChatMemberActivity")
            val intent = Intent(context, GroupMemberActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, requestCode)
            navigateAnimCommon(context)
        }

        /**
         * 设置界面 -> 版本更新页面
         */
        fun navigateToCheckVersion(context: Activity) {
            // Opens AboutActivity, which serves here as the version-check page. No extras are
            // passed.
            XLog.i(TAG, "navigateToCheckVersion")
            val intent = Intent(context, AboutActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 企业协作列表 -> 企业协作通讯录
         */
        fun navigateToCollaborationAddressBook(context: Activity, corpId: String) {
            // Opens the address book of the organisation given by corpId. The flags assignment
            // after addFlags leaves SINGLE_TOP only.
            XLog.i(TAG, "navigateToCollaborationAddressBook")
            val intent = Intent(context, CollaborationAddressBookActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("corpId", corpId)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 企业协作联系人 -> 企业协作联系人详情
         */
        fun navigateToCollaborationDetail(
            context: Activity, corpInfo: EntityOuterClass.Entity.CorpInfo
        ) {
            // Opens the details for one CorpInfo, passing the whole object in the intent under
            // "corpInfo".
            XLog.i(TAG, "navigateToCollaborationDetail")
            val intent = Intent(context, CollaborationDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("corpInfo", corpInfo)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 默认的主页 > 来电
         */
        fun navigateToComingCall(context: Activity, anchorId: String) {
            // Shows the incoming-call screen for the caller anchorId. It returns silently when the
            // calling Activity is destroyed or finishing, so no call screen is raised from a
            // screen that is going away.
            XLog.i(TAG, "navigateToComingCall")
            if (context.isDestroyed || context.isFinishing) {
                return
            }
            // The broadcast is queued before the call screen is started. It carries no extras, so
            // receivers in this process learn only that an incoming call is being shown.
            val broadcastIntent = Intent("miriren.broadcast.receive_incoming_call.action")
            val broadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)
            broadcastManager.sendBroadcast(broadcastIntent)
            val intent = navigateToComingCallIntent(context, anchorId)
            // Launches through BgStart with the target's simple class name instead of
            // context.startActivity. The intent already carries NEW_TASK, CLEAR_TOP and
            // EXCLUDE_FROM_RECENTS from navigateToComingCallIntent.
            BgStart.getInstance().startActivity(
                context, intent, ComingCallForCommonActivity::class.simpleName
            )
            navigateAnimCommon(context)
        }

        /**
         * 默认的通话界面 > 来电
         */
        fun navigateToComingCallForConference(
            context: Context, anchorId: String, sourceId: String
        ) {
            // Conference variant of the incoming call. It takes a plain Context, so it can be
            // called from outside an Activity, and it does not check whether that context is still
            // alive.
            XLog.i(TAG, "navigateToComingCallForConference")

            val broadcastIntent = Intent("miriren.broadcast.receive_incoming_call.action")
            val broadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)
            broadcastManager.sendBroadcast(broadcastIntent)

            // The builder sets FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
            // started from a non-Activity Context.
            val intent = navigateToComingCallForConferenceIntent(context, anchorId, sourceId)
            BgStart.getInstance().startActivity(
                context, intent, ComingCallForConferenceActivity::class.simpleName
            )

            // Because context may not be an Activity, the slide animation is applied to whichever
            // Activity AppManager reports as current.
            val currentActivity = AppManager.getAppManager().currentActivity()
            navigateAnimCommon(currentActivity)
        }

        /**
         * 添加联系人界面-> 创建群聊
         * */
        fun navigateToCreateGroup(context: Activity) {
            // Opens the picker in actionCreate mode with no preselected users and without
            // requesting a result.
            XLog.i(TAG, "navigateToCreateGroup")
            val intent = Intent(context, MultiSelectContactActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("intentTheme", "themeLight")
            intent.putExtra("intentAction", "actionCreate")
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 默认的主页 -> 裁剪图片
         */
        fun navigateToCropImage(context: Activity, imgUri: Uri?) {
            // Sends the image Uri to the crop screen as the intent data, not as an extra, and
            // waits for the result under request code 3. A null Uri leaves the data field empty.
            XLog.i(TAG, "navigateToCropImage")
            val intent = Intent(context, ClipPictureActivity::class.java)
            intent.data = imgUri
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, 3)
            navigateAnimCommon(context)
        }

        /**
         * 设置界面 -> 反馈界面
         */
        fun navigateToFeedBack(context: Activity) {
            // Opens the feedback screen with no extras.
            XLog.i(TAG, "navigateToFeedBack")
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         *跳转文件浏览器页面
         */
        fun navigateToFilePicker(context: Fragment) {
            // Fragment overload. The picker result comes back to the fragment's onActivityResult
            // under request code 444, the same code the Activity overload uses. context.context is
            // the fragment's host context, which is null when the fragment is not attached.
            XLog.i(TAG, "navigateToFilePicker")
            val intent = Intent(context.context, FilePickerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, 444)
        }

        /**
         * 点击按钮 -> 群聊编辑页面
         */
        fun navigateToGroupNameEdit(context: Activity, id: String) {
            // Opens the group name editor for the group identified by id.
            XLog.i(TAG, "navigateToGroupNameEdit")
            val intent = Intent(context, GroupNameEditActivity::class.java)
            intent.putExtra("id", id)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 点击按钮 -> 多选联系人界面
         */
        fun navigateToGroupSelector(
            context: Activity, users: List<String>, requestCode: Int
        ) {
            // Opens the picker in actionGroup mode. The users passed in go under callUserIds, a
            // different key from the callingUsers used by the conference and invite pickers.
            XLog.i(TAG, "navigateToGroupSelector")
            val intent = Intent(context, MultiSelectContactActivity::class.java)
            intent.putExtra("intentTheme", "themeLight")
            intent.putExtra("intentAction", "actionGroup")
            intent.putExtra("callUserIds", ArrayList(users))
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Shows the guide pages and finishes the caller without the slide animation, so pressing
         * back from the guide does not return to that screen.
         */
        fun navigateToGuide(context: Activity) {
            XLog.i(TAG, "navigateToGuide")
            val intent = Intent(context, GuidePageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            context.finish()
        }

        /**
         * 设置 -> 帮助与反馈
         */
        fun navigateToHelp(context: Activity) {
            // Opens the help screen from settings.
            XLog.i(TAG, "navigateToHelp")
            val intent = Intent(context, HelpActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 默认的主页 > 通话界面
         */
        fun navigateToInCall(context: Activity, source: Int) {
            // Starts the call screen using the intent built with call_type 0, then finishes the
            // caller once its transition ends.
            XLog.i(TAG, "navigateToInCall")
            val intent = navigateToInCallIntent(context, source)
            // This assignment replaces the SINGLE_TOP, NEW_TASK and CLEAR_TOP flags that
            // navigateToInCallIntent added, leaving SINGLE_TOP alone at launch.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
            // finishAfterTransition waits for any running shared-element exit transition before
            // finishing. With no such transition, it finishes at once.
            context.finishAfterTransition()
        }

        /**
         * 聊天页面 > 通话
         */
        fun navigateToInCallByChannelId(
            context: Activity, source: Int, sourceId: String, roomId: String, roomKey: Int
        ) {
            // Joins a call from a chat with a known room: sourceId, roomId and roomKey go to the
            // call screen with call_type 2. Unlike the user-list overload, there is no IM state
            // check and no outgoing-call broadcast, and the caller is finished.
            XLog.i(TAG, "navigateToInCallByChannelId")
            val intent = navigateChatToInCallIntent(context, source, sourceId, roomId, roomKey)
            context.startActivity(intent)
            navigateAnimCommon(context)
            context.finishAfterTransition()
        }

        /**
         * 默认的通话界面 > 通话
         */
        fun navigateToInCallForConference(
            context: Activity,
            conferenceId: String,
            roomId: String?,
            roomKey: Int,
            callType: Int,
            userIds: ArrayList<String>?,
            title:String
        ) {
            // Starts a conference call only while the IM link is connected; otherwise it shows the
            // network-unavailable toast and stays on the current screen. A destroyed or finishing
            // caller returns before any check is made.
            XLog.i(TAG, "navigateToInCallForConference")
            if (context.isDestroyed || context.isFinishing) {
                return
            }
            val imManager = LeiaBoxUtils.getIMManager()
            val imState = imManager.getIMState()
            // Only IM_CONNECTED_STATE passes this check. Every other state takes the toast branch,
            // and no screen is opened.
            if (imState == IMManager.IMState.IM_CONNECTED_STATE) {
                // The builder's first String parameter is sourceId, so conferenceId is stored
                // under source_id. Note that the argument order here also differs from this
                // method's own parameter order.
                val intent = navigateToInCallForConferenceIntent(
                    context, conferenceId, userIds, roomId, roomKey, callType,title
                )
                context.startActivity(intent)
                navigateAnimCommon(context)
                // The outgoing-call broadcast is sent only after the call screen has been started,
                // and only on the connected branch.
                val broadcastIntent = Intent("miriren.broadcast.receive_outcoming_call.action")
                val broadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)
                broadcastManager.sendBroadcast(broadcastIntent)
            } else {
                ToastUtils.show(context.getString(R.string.label_network_unavailable))
            }
        }

        /**
         * 无点击按钮 -> 编辑个人信息
         */
        fun navigateToInfoEdit(context: Activity) {
            // Opens the user info editor with no extras.
            XLog.i(TAG, "navigateToInfoEdit")
            val intent = Intent(context, UserInfoEditActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 邀请联系人界面
         */
        fun navigateToInviteContact(
            context: Activity, users: List<String>, requestCode: Int
        ) {
            // Opens the picker in actionInvite mode with the dark theme, unlike the light theme
            // used by the other picker launches. callingUsers carries the given users.
            XLog.i(TAG, "navigateToInviteContact")
            val intent = Intent(context, MultiSelectContactActivity::class.java)
            intent.putExtra("callingUsers", ArrayList(users))
            intent.putExtra("intentTheme", "themeDark")
            intent.putExtra("intentAction", "actionInvite")
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * 点击按钮 -> 会议组成员界面 踢人
         */
        fun navigateToKickOutMembers(
            context: Activity, users: List<String>, requestCode: Int
        ) {
            // Opens the picker in actionKickOutMember mode, with the given users under
            // callUserIds. The result returns under requestCode.
            XLog.i(TAG, "navigateToKickOutMembers")
            val intent = Intent(context, MultiSelectContactActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("intentTheme", "themeLight")
            intent.putExtra("intentAction", "actionKickOutMember")
            intent.putExtra("callUserIds", ArrayList(users))
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * 跳转登录界面并结束当前页面
         */
        fun navigateToLogin(context: Activity, reason: String) {
            // Returns to login with a reason string for the login screen, then finishes the caller
            // at once without a custom animation.
            XLog.i(TAG, "navigateToLogin")
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("reason", reason)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            context.finish()
        }

        /**
         * 跳转主页并结束当前页面
         */
        fun navigateToMain(context: Activity) {
            XLog.i(TAG, "navigateToMain")
            // MainActivity is started with the launcher action and category. No flags are set, so
            // whether a new instance is created depends on its launch mode in the manifest.
            val intent = Intent(context, MainActivity::class.java)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = Intent.ACTION_MAIN
            context.startActivity(intent)
            navigateAnimCommon(context)
            // The caller is finished after any running transition, so the back stack no longer
            // holds it beneath the main screen.
            context.finishAfterTransition()
        }

        /**
         * 设置 -> 地图聚合界面
         */
        fun navigateToMapMarker(context: Activity) {
            // Opens the map marker cluster screen with no extras.
            XLog.i(TAG, "navigateToMapMarker")
            val intent = Intent(context, MarkerClusterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        fun navigateToMultiSelectDepartment(context: Activity) {
            // Opens the department picker for request code 102. The flags assignment after
            // addFlags leaves SINGLE_TOP as the only flag.
            XLog.i(TAG, "navigateToMultiSelectDepartment")
            val intent = Intent(
                context, MultiSelectDepartmentActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(
                intent, 102
            )
            navigateAnimCommon(context)
        }

        /**
         * 无点击按钮 -> 编辑名称
         */
        fun navigateToNameEdit(context: Activity) {
            // Opens the name editor with no extras.
            XLog.i(TAG, "navigateToNameEdit")
            val intent = Intent(context, NameEditActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        fun navigateToNewCollaborationActivity(context: Activity) {
            // Opens the new collaboration screen. As elsewhere, the flags assignment leaves
            // SINGLE_TOP only.
            XLog.i(TAG, "navigateToNewCollaborationActivity")
            val intent = Intent(
                context, NewCollaborationActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 找回密码 -> 密码输入
         */
        fun navigateToPwdFindPwdInput(context: Activity, phone: String, key: String) {
            // Final password-recovery step: the new-password screen receives the phone and the
            // key. navigateVerifyPhoneToSetNewPwd opens the same screen without a key.
            XLog.i(TAG, "navigateToPwdFindPwdInput")
            val intent = Intent(context, PwdFindNewPwdActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("key", key)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 找回密码 -> 验证码获取
         */
        fun navigateToPwdFindVerifyCode(context: Activity, phone: String) {
            // Opens the verification-code step of password recovery for the given phone.
            XLog.i(TAG, "navigateToPwdFindVerifyCode")
            val intent = Intent(context, PwdFindVerifyCodeActivity::class.java)
            intent.putExtra("phone", phone)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 注册页面 -> 设置密码
         */
        fun navigateToPwdInput(context: Activity, phone: String, phoneCode: String, name: String) {
            // Carries phone, phoneCode and name to the registration password screen.
            XLog.i(TAG, "navigateToPwdInput")
            val intent = Intent(context, RegisterPwdInputActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("name", name)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 无点击按钮 -> 服务器设置
         */
        fun navigateToServerSetting(context: Activity) {
            // Opens server settings without the slide override, so the system default transition
            // is used.
            XLog.i(TAG, "navigateToServerSetting")
            val intent = Intent(context, ServerSettingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }

        /**
         * 默认的主页 > 设置界面
         */
        fun navigateToSetting(context: Activity) {
            // Opens the settings screen from the main page.
            XLog.i(TAG, "navigateToSetting")
            val intent = Intent(context, SettingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 设置界面 -> 视频清晰度设置页面
         */
        fun navigateToSettingResolution(context: Activity) {
            // Opens the resolution settings for request code 100, so the caller gets a result when
            // the screen closes.
            XLog.i(TAG, "navigateToSettingResolution")
            val intent = Intent(context, SettingResolutionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, 100)
            navigateAnimCommon(context)
        }

        /**
         * 默认的联系人页面 -> 分享联系人
         */
        fun navigateToShareContact(context: Activity) {
            // Opens the picker in actionShareContact mode with its result under request code 101.
            // No animation override is applied.
            XLog.i(TAG, "navigateToShareContact")
            val intent = Intent(context, MultiSelectContactActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("intentTheme", "themeLight")
            intent.putExtra("intentAction", "actionShareContact")
            context.startActivityForResult(intent, 101)
        }

        /**
         * 设置界面-> 系统提醒
         */
        fun navigateToSystemHint(context: Activity) {
            // Opens the system hint settings with no extras.
            XLog.i(TAG, "navigateToSystemHint")
            val intent = Intent(context, SystemHintActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 设置界面 -> 账号注销
         */
        fun navigateToUnRegist(context: Activity) {
            // Opens the first screen of the account-removal flow.
            XLog.i(TAG, "navigateToUnRegist")
            val intent = Intent(context, UnRegisterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 账号注销-> 账号注销表单
         */
        fun navigateToUnRegistForm(context: Activity) {
            // Opens the account-removal form with no extras.
            XLog.i(TAG, "navigateToUnRegistHelp")
            val intent = Intent(context, UnRegisterFormActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 账号注销 -> 帮助
         */
        fun navigateToUnRegistHelp(context: Activity) {
            // Opens help for the account-removal flow.
            XLog.i(TAG, "navigateToUnRegistHelp")
            val intent = Intent(context, UnRegisterHelpActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 账号注销 -> 验证码
         */
        fun navigateToUnRegistVeifyCodeActivity(context: Activity, strSuggests: String) {
            // Passes strSuggests on to the account-removal verification code screen.
            XLog.i(TAG, "navigateToUnRegistVeifyCodeActivity")
            val intent = Intent(
                context, UnRegisterVerifyCodeActivity::class.java
            )
            intent.putExtra("strSuggests", strSuggests)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 账号注销-> 账号注销成功
         */
        fun navigateToUnRegisterSuccess(context: Activity) {
            // Shows the account-removal success page and finishes the caller after its transition.
            // No SINGLE_TOP flag is set here.
            XLog.i(TAG, "navigateToUnRegisterSuccess")
            val intent = Intent(
                context, UnRegisterSuccessActivity::class.java
            )
            context.startActivity(intent)
            navigateAnimCommon(context)
            context.finishAfterTransition()
        }

        /**
         * 设置页面 -> 使用协议
         * 登录页面 -> 使用协议、隐私政策 默认的登录界面底部 使用协议  默认的登录界面底部 隐私政策
         */
        fun navigateToUseProtocolOrPrivacyPolicy(context: Activity, url: String) {
            // Loads the given url inside UseProtocolActivity, within the app, whereas
            // navigateToBrowser hands the url to an external app.
            XLog.i(TAG, "navigateToUseProtocolOrPrivacyPolicy")
            val intent = Intent(context, UseProtocolActivity::class.java)
            intent.putExtra("url", url)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 设置密码界面 -> 名称设置启动
         */
        fun navigateToUsernameInput(context: Activity, phone: String, phoneCode: String) {
            // Carries phone and phoneCode to the name screen. navigateToPwdInput later carries the
            // name as well.
            XLog.i(TAG, "navigateToUsernameInput")
            val intent = Intent(context, RegisterNameEditActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("phoneCode", phoneCode)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 密码验证码界面 -> 密码重置界面
         */
        fun navigateVerifyPhoneToSetNewPwd(context: Activity, phone: String) {
            // Opens PwdFindNewPwdActivity with only the phone. The key extra that
            // navigateToPwdFindPwdInput sets is absent here.
            XLog.i(TAG, "navigateVerifyPhoneToSetNewPwd")
            val intent = Intent(context, PwdFindNewPwdActivity::class.java)
            intent.putExtra("phone", phone)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 点击按钮 -> 会议详情页面
         */
        fun navigationConferenceDetail(context: Activity, conferenceId: String) {
            // Opens a conference's detail page by conferenceId. The flags assignment leaves
            // SINGLE_TOP only.
            XLog.i(TAG, "navigationConferenceDetail")
            val intent = Intent(context, ConferenceDetailActivity::class.java)
            intent.putExtra("conferenceId", conferenceId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 默认的主页 > 会议列表页面
         */
        fun navigationConferenceList(context: Activity) {
            // Opens the conference list with no launch flags. Unless the manifest sets a launch
            // mode, repeated calls can stack several list screens.
            XLog.i(TAG, "navigationConferenceList")
            val intent = Intent(context, ConferenceListActivity::class.java)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 会议详情 -> 修改会议页面
         */
        fun navigationConferenceModify(context: Activity, modifyType: Int, conferenceId: String) {
            // Opens the modify screen with the conference id and a modifyType value that the
            // target reads.
            XLog.i(TAG, "navigationConferenceModify")
            val intent = Intent(context, ConferenceModifyActivity::class.java)
            intent.putExtra("conferenceId", conferenceId)
            intent.putExtra("modifyType", modifyType)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 默认的主页 -> 会议公告
         */
        fun navigationConferenceNotice(context: Activity) {
            // Opens the conference notice screen with no extras and no launch flags.
            XLog.i(TAG, "navigationConferenceNotice")
            val intent = Intent(context, ConferenceNoticeActivity::class.java)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 会议成员-> 删除协作者
         */
        fun navigationDeleteCollaborator(
            context: Activity,
            conferenceMembers: ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo>,
            requestCode: Int
        ) {
            // Passes the whole member list to the delete-collaborator screen and expects a result
            // under requestCode. The slide animation is played as well.
            XLog.i(TAG, "navigationDeleteCollaborator")
            val intent = Intent(context, DeleteCollaboratorActivity::class.java)
            intent.putExtra("conferenceMembers", conferenceMembers)
            context.startActivityForResult(intent, requestCode)
            navigateAnimCommon(context)
        }

        /**
         * 默认的通话界面 和 通话中接收文件页面 > 查看大图
         */
        fun navigationImageDetail(context: Activity, position: Int) {
            // Opens the full-size image viewer at image_position. Only the index goes into the
            // intent, not the images themselves.
            XLog.i(TAG, "navigationImageDetail")
            val intent = Intent(context, ImageDetailsActivity::class.java)
            intent.putExtra("image_position", position)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }

        /**
         * 默认进行呼叫的界面
         */
        fun navigationMakingCall(context: Activity, userIds: ArrayList<String>) {
            // Starts the outgoing call screen with the chosen userIds after a 150 ms delay, with
            // no animation override.
            XLog.i(TAG, "navigationMakingCall")
            val intent = Intent(context, MakingCallActivity::class.java)
            intent.putStringArrayListExtra("userIds", userIds)

            // Handler() binds to the Looper of the calling thread, so this must run on a thread
            // that has one. The posted start is not tied to the caller's lifecycle and runs after
            // 150 ms regardless.
            Handler().postDelayed({ context.startActivity(intent) }, 150)
        }

        /**
         * 无点击按钮 > 下单成功
         */
        fun navigationOrderConferenceSuccess(
            context: Activity,
            conferenceId: String,
            subTitle: String
        ) {
            // Opens the booking success page with the conference id and a subtitle line.
            XLog.i(TAG, "navigationOrderConferenceSuccess")
            val intent = Intent(context, OrderConferenceSuccessActivity::class.java)
            intent.putExtra("conferenceId", conferenceId)
            intent.putExtra("subTitle", subTitle)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        /**
         * 添加会议界面 -> 选择会议类型
         */
        fun navigationSelectConferenceType(
            context: Activity,
            requestCode: Int,
            selectTags: ArrayList<EntityOuterClass.Entity.TagInfo>
        ) {
            // Opens the tag selector with the current selection and expects a result under
            // requestCode.
            XLog.i(TAG, "navigationSearchConferenceType")
            val intent = Intent(context, SelectConferenceTagActivity::class.java)
            intent.putExtra("selectTags", selectTags)
            context.startActivityForResult(intent, requestCode)
            navigateAnimCommon(context)
        }

        /**
         *跳转文件浏览器页面
         */
        fun navigateToFilePicker(context: Activity) {
            // Activity overload of the file picker. It uses the same request code 444 as the
            // Fragment version.
            XLog.i(TAG, "navigateToFilePicker")
            val intent = Intent(context, FilePickerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivityForResult(intent, 444)
        }

        /**
         * 默认的主页 > 通话界面
         */
        fun navigateToInCall(context: Activity, source: Int, userIds: ArrayList<String>, sourceId: String = "") {
            // Outgoing call to a list of users. It uses the same destroyed/finishing guard and IM
            // connection check as navigateToInCallForConference, then starts the call screen using
            // the call_type 1 builder.
            XLog.i(TAG, "navigateToInCall")
            if (context.isDestroyed || context.isFinishing) {
                return
            }
            val imManager = LeiaBoxUtils.getIMManager()
            val imState = imManager.getIMState()
            if (imState == IMManager.IMState.IM_CONNECTED_STATE) {
                val intent = navigateChatToInCallIntent(context, source, userIds, sourceId)
                context.startActivity(intent)
                navigateAnimCommon(context)
                // As in the conference case, the outgoing-call broadcast follows the call screen
                // start and is sent only when connected.
                val broadcastIntent = Intent("miriren.broadcast.receive_outcoming_call.action")
                val broadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)
                broadcastManager.sendBroadcast(broadcastIntent)
            } else {
                ToastUtils.show(context.getString(R.string.label_network_unavailable))
            }
        }

        fun navigateContactToDetail(context: Activity, userId: String, shareName: String) {
            // Contact detail overload that also passes shareName. The final flags are SINGLE_TOP
            // only.
            XLog.i(TAG, "navigateContactToDetail")
            val intent = Intent(context, ContactDetailActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("shareName", shareName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
            navigateAnimCommon(context)
        }

        fun navigateToAddContactInfo(
            context: Activity, inviteDynamicDetailInfo: EntityOuterClass.Entity.InviteInfo
        ) {
            // InviteInfo overload of the add-contact details screen. It uses the same "info" key
            // as the ExternalContactInfo version.
            XLog.i(TAG, "navigateToAddContactInfo")
            val intent = Intent(context, AddContactInfoActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("info", inviteDynamicDetailInfo)
            context.startActivity(intent)
            navigateAnimCommon(context)
        }


        /**
         * 点击按钮 -> 主页（圆形展开动画）
         */
        fun navigateToMain(context: Activity, button: NbButton, view: View) {
            // Login-button variant: plays a circular reveal on view, starts MainActivity with
            // anim_in and anim_out, and finishes the caller immediately.
            XLog.i(TAG, "navigateToMain")
            val intent = Intent(context, MainActivity::class.java)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = Intent.ACTION_MAIN
            //设置让圆从按钮的中心开始展开
            val cx = (button.left + button.right) / 2
            // Coordinates come from the button's own left, top, right and bottom bounds. Example:
            // left 100, right 300, top 400 and bottom 500 give cx 200 and cy 450.
            val cy = (button.top + button.bottom) / 2
            //设置结束的半径
            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
            // finalRadius is the distance from (cx, cy) to the origin (0, 0). With cx 200 and cy
            // 450, that is hypot(200, 450) ≈ 492.4.
            val animator = ViewAnimationUtils.createCircularReveal(
                view, cx, cy, 0f, finalRadius
            )
            // The reveal lasts 400 ms, but startActivity follows start() directly, so the reveal
            // runs while the new screen is already launching.
            animator.duration = 400L
            animator.start()
            val background = view.background
            // Drawable alpha ranges from 0 to 255, so 255 makes the background fully opaque during
            // the reveal.
            background.alpha = 255

            context.startActivity(intent)
            // These two animations replace the common slide for this path. The call comes right
            // after startActivity, which is where the override takes effect.
            context.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
            context.finish()

        }

        private fun navigateChatToInCallIntent(
            context: Context, source: Int, userIds: ArrayList<String>, sourceId: String
        ): Intent {
            // Builds the call intent for a user list: call_type 1, source_id, the ids under
            // call_id_list, and session_source. The launcher action and category, with NEW_TASK
            // and RESET_TASK_IF_NEEDED, match the room and conference builders.
            XLog.i(TAG, "navigateChatToInCallIntent")
            val intent = Intent(context, CallingForCommonActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("call_type", 1)
            bundle.putString("source_id", sourceId)
            bundle.putStringArrayList("call_id_list", userIds)
            bundle.putInt("session_source", source)
            intent.putExtras(bundle)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = Intent.ACTION_MAIN
            // This assignment is the only place flags are set in this builder, so the two flags
            // OR-ed here are exactly the launch flags.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            return intent
        }

        private fun navigateToComingCallForConferenceIntent(
            context: Context, anchorId: String, sourceId: String
        ): Intent {
            // Incoming conference call intent with user_id and source_id. NEW_TASK allows a start
            // from a non-Activity Context, CLEAR_TOP removes activities above an existing
            // instance, and EXCLUDE_FROM_RECENTS keeps the task out of the recents list.
            XLog.i(TAG, "navigateToComingCallForConferenceIntent")
            val intent = Intent(context, ComingCallForConferenceActivity::class.java)
            val bundle = Bundle()
            bundle.putString("user_id", anchorId)
            bundle.putString("source_id", sourceId)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.putExtras(bundle)
            return intent
        }

        private fun navigateToComingCallIntent(context: Activity, anchorId: String): Intent {
            // Same three flags as the conference incoming-call builder, but only user_id is
            // stored.
            XLog.i(TAG, "navigateToComingCallIntent")
            val bundle = Bundle()
            bundle.putString("user_id", anchorId)
            val intent = Intent(context, ComingCallForCommonActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.putExtras(bundle)
            return intent
        }

        private fun navigateToInCallForConferenceIntent(
            context: Context,
            sourceId: String,
            userIds: ArrayList<String>?,
            roomId: String?,
            roomKey: Int,
            callType: Int,
            title:String
        ): Intent {
            // Conference call intent with the keys call_type, call_id_list, roomlId, roomKey,
            // source_id and conference_title. Any rename here has to be matched wherever
            // CallingForConferenceActivity reads these keys.
            XLog.i(TAG, "navigateToInCallForConferenceIntent")
            val intent = Intent(context, CallingForConferenceActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("call_type", callType)
            // putStringArrayList accepts null, so a call without userIds stores a null entry under
            // call_id_list.
            bundle.putStringArrayList("call_id_list", userIds)
            bundle.putString("roomlId", roomId)
            bundle.putInt("roomKey", roomKey)
            bundle.putString("source_id", sourceId)
            bundle.putString("conference_title",title)
            intent.putExtras(bundle)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = Intent.ACTION_MAIN
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            return intent
        }

        private fun navigateToInCallIntent(context: Context, source: Int): Intent {
            // Plain call intent with call_type 0 and session_source. It adds flags instead of
            // assigning them, but navigateToInCall then replaces them with SINGLE_TOP.
            XLog.i(TAG, "navigateToInCallIntent")
            val intent = Intent(context, CallingForCommonActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("call_type", 0)
            bundle.putInt("session_source", source)
            intent.putExtras(bundle)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            return intent
        }

        private fun navigateChatToInCallIntent(
            context: Context, source: Int, sourceId: String, roomId: String, roomKey: Int
        ): Intent {
            // Room-based call intent: call_type 2 with source_id, roomlId, roomKey and
            // session_source. It overloads the user-list builder by parameter types, so passing
            // String sourceId and roomId with an Int roomKey selects this version.
            XLog.i(TAG, "navigateChatToInCallIntent")
            val intent = Intent(context, CallingForCommonActivity::class.java)
            val bundle = Bundle()
            // The three CallingForCommonActivity builders use call_type 0, 1 and 2, which keeps
            // the values distinct between the plain, user-list and room paths.
            bundle.putInt("call_type", 2)
            bundle.putString("source_id", sourceId)
            bundle.putString("roomlId", roomId)
            bundle.putInt("roomKey", roomKey)
            bundle.putInt("session_source", source)
            intent.putExtras(bundle)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = Intent.ACTION_MAIN
            intent.flags =
                (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)


            return intent
        }
    }
}
