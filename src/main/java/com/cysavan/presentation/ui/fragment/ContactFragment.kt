/*
 * Shows the company-wide contact list with an alphabet sidebar and skeleton loading, empty and
 * retry states, and keeps the shared department-name breadcrumb used by the address book's title
 * bar in step. initView copies the engine's corporate contacts into contactList, and both the
 * adapter and the title decoration are built from that list. View-model live data then either
 * re-renders or shows retry, status updates rewrite matching entries in place, and an avatar
 * broadcast asks the view model to reload one contact. initListener reads mViewModel, so initData
 * must have run before it.
 */
package com.cysavan.presentation.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.activity.MakingCallActivity
import com.cysavan.presentation.ui.adapter.ContactAdapter
import com.cysavan.presentation.ui.base.BaseFragment
import com.cysavan.presentation.ui.fragment.AddressBookFragment.Companion.mDeptOrgNameList
import com.cysavan.presentation.ui.viewmodel.ContactLiveData
import com.cysavan.presentation.ui.viewmodel.FragmentContactViewModel
import com.cysavan.presentation.ui.widget.ContactSideBar
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.TitleItemDecoration
import com.cysavan.presentation.ui.widget.VerticalLayoutManager
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.toast.ToastUtils

import kotlinx.android.synthetic.main.fragment_contact.view.*

import java.io.Serializable
import java.util.ArrayList

class ContactFragment : BaseFragment() {

	private lateinit var mContactAdapter: ContactAdapter
	private lateinit var mSkeletonLayout: SkeletonLayout

	private lateinit var verticalLayoutManager: VerticalLayoutManager
	private lateinit var mDecoration: TitleItemDecoration
	private lateinit var mViewModel: FragmentContactViewModel
	private lateinit var mUserStatusDataObserver: UserStatusDataObserver

	override var TAG = "ContactFragment"
	/**
	 * Click handling indexes this list by adapter position, so its order must match the adapter's;
	 * updateContactInfo replaces entries at the same index in both.
	 */
	private var contactList = ArrayList<Entity.ContactInfo>()

	/**
	 * No fetch happens here: the loading state is replaced at once by refreshView, which shows
	 * content or the empty message from the current contactList.
	 */
	override fun requestData() {
		mSkeletonLayout.showSkeletonLoading()
		refreshView()
	}

	override fun initView() {
		mSkeletonLayout = SkeletonLayout(context!!)
		requireView().findViewById<FrameLayout>(R.id.fragment_contact).addView(mSkeletonLayout)

		// Wrapping in a new ArrayList gives a mutable list whose entries updateContactInfo can
		// replace.
		contactList = ArrayList(LeiaBoxEngine.getInstance().contactManager().getCorpContactsData(true).contactsArrayList)

		verticalLayoutManager = VerticalLayoutManager(context)
		requireView().rv_contact.layoutManager = verticalLayoutManager
		mContactAdapter = ContactAdapter(HiGlideApp.with(this))
		mContactAdapter.addData(contactList)
		requireView().rv_contact.adapter = mContactAdapter

		mDecoration = TitleItemDecoration(context)
		// The decoration holds this same list reference, so entries replaced later are seen when
		// titles are drawn.
		mDecoration.mData = contactList
		requireView().rv_contact.setHasFixedSize(true)
		requireView().rv_contact.addItemDecoration(mDecoration)
		requireView().rv_contact.setItemViewCacheSize(20)

		initDeptNameList()
	}

	override fun initData() {
		// updateContactAvatarUrl may already have created the view model, so this guard keeps
		// onStart and the lifecycle registration from running twice.
		if (!::mViewModel.isInitialized) {
			mViewModel = ViewModelProvider(this).get(FragmentContactViewModel::class.java)
			lifecycle.addObserver(mViewModel)
			mViewModel.onStart()
		}
	}

	private fun registerBroadcastReceiver() {
		broadcastReceiver = ContactBroadcastReceiver()
		val intentFilter = IntentFilter()
		intentFilter.addAction("miriren.broadcast.force_update_avatar.action")
		// Registered on the application context and unregistered in onDestroy through the same
		// manager.
		LocalBroadcastManager.getInstance(context!!.applicationContext)
			.registerReceiver(broadcastReceiver!!, intentFilter)
	}

	override fun initListener() {

		registerBroadcastReceiver()

		mUserStatusDataObserver = UserStatusDataObserver()

		// Status 1 counts as success; the list is then re-rendered from contactList, and res.data
		// is only used for its size in the log.
		mViewModel.contactLiveData.observe(
			this,
			Observer { res ->
				if (res != null && res.status == 1) {
					XLog.i(TAG, "刷新%d人次的联系人列表", res.data?.size)
					refreshView()
				} else {
					mSkeletonLayout.showSkeletonRetry()
				}
			})
		mViewModel.userStatusLiveData.observe(this, mUserStatusDataObserver)

		requireView().rv_contact.addOnItemTouchListener(
			RecyclerViewMultiClickListener(context,
				requireView().rv_contact, object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {

				// The position indexes contactList directly, and the same contact is published
				// through ContactLiveData after navigation starts.
				override fun onItemClick(view: View?, position: Int) {
					Navigator.navigateContactToDetail(requireActivity(), contactList[position].userID)
					ContactLiveData.getInstance().setValue(contactList[position])
				}
			})
		)

		requireView().sidebar.setOnTouchLetterChangeListener(object : ContactSideBar.OnTouchLetterChangeListener {

			override fun onLetterChange(letter: String) {
				// The letter's first character code is the section key, so "B" looks up section
				// 66; -1 means no contact starts there, and the list stays put.
				val position: Int = mContactAdapter.getPositionForSection(letter[0].toInt())
				if (position != -1) {
					verticalLayoutManager.scrollToPositionWithOffset(position, 0)
				}
			}
		})

		mDecoration.setOnTitleChange(object : TitleItemDecoration.OnTitleChange {

			override fun titleChange(title: String) {
				// Keeps the sidebar highlight on the section whose title the decoration currently
				// shows while scrolling.
				requireView().sidebar?.setFocusLetter(title)
			}
		})

		mSkeletonLayout.setOnSkeletonListener(object : SkeletonLayout.OnSkeletonListener {

			override fun onSkeletonRetry() {
				requestData();
			}
		})
	}

	private var broadcastReceiver: ContactBroadcastReceiver? = null

	/**
	 * Size 0 shows the empty message; otherwise the skeleton is hidden and every row is rebound.
	 */
	override fun refreshView() {
		if (contactList.size == 0) {
			mSkeletonLayout.showSkeletonEmpty(getString(R.string.contact_empty))
		} else {
			mSkeletonLayout.showSkeletonContent()
			mContactAdapter.notifyDataSetChanged()
		}
	}

	private inner class ContactBroadcastReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent?) {
			if (intent == null) {
				return
			}
			when (intent.action) {
				"miriren.broadcast.force_update_avatar.action" -> {
					XLog.i(TAG, "FORCE_UPDATE_AVATAR_ACTION")
					// A missing extra yields 0, which can only match a contact whose userID is
					// "0".
					val userId = intent.getLongExtra("user_id", 0)
					updateContactAvatarUrl(userId)
				}
			}
		}
	}

	/**
	 * The id is compared as its decimal string, and the reload is requested only for the first
	 * contact that matches; ids not in the list do nothing.
	 */
	fun updateContactAvatarUrl(userId: Long) {
		XLog.i(TAG, "updateContactAvatarUrl")
		for (item in contactList) {
			if (item.userID == userId.toString()) {
				if (!::mViewModel.isInitialized) {
					mViewModel = ViewModelProvider(this).get(FragmentContactViewModel::class.java)
					lifecycle.addObserver(mViewModel)
					mViewModel.onStart()
				}
				mViewModel.updateContactInfo(userId.toString())
				break
			}
		}
	}

	override val layoutId: Int
		get() = R.layout.fragment_contact

	/**
	 * With at least one breadcrumb name, the address book's title shows the last name and its back
	 * button is made visible.
	 */
	override fun onResume() {
		super.onResume()
		synchronized(this) {
			if (mDeptOrgNameList.size >= 1) {
				val addrFrag = requireActivity().supportFragmentManager
					.findFragmentByTag(MainActivity.makeFragmentName(1)) as AddressBookFragment
				val topTitleTV: TextView? = addrFrag.requireView().findViewById(R.id.title_main_tv)
				if (topTitleTV != null) {
					topTitleTV.text = mDeptOrgNameList[mDeptOrgNameList.size - 1]
				}
				val backTV: TextView? = addrFrag.requireView().findViewById(R.id.back_tv)
				if (backTV != null) {
					backTV.visibility = View.VISIBLE
				}
			}
		}
	}


	override fun onDestroy() {
		super.onDestroy()

		// Only a receiver set up by registerBroadcastReceiver is unregistered.
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(context!!.applicationContext)
				.unregisterReceiver(broadcastReceiver!!)
		}

		synchronized(this) {
			if (mDeptOrgNameList.size >= 1) {
				// Leaving this fragment pops the last department name, and the title then shows
				// the new last entry, if any. With at most one name remaining, the back button is
				// hidden.
				mDeptOrgNameList.removeAt(mDeptOrgNameList.size - 1)
				val fragment = requireActivity().supportFragmentManager
					.findFragmentByTag(MainActivity.makeFragmentName(1))
				// The address book fragment may be gone by now, in which case the popped name is
				// simply discarded.
				if (fragment != null) {
					val addrFrag = fragment as AddressBookFragment
					val topTitleTV: TextView? = addrFrag.requireView().findViewById(R.id.title_main_tv)
					if (topTitleTV != null && mDeptOrgNameList.isNotEmpty()) {
						topTitleTV.text = mDeptOrgNameList[mDeptOrgNameList.size - 1]
					}
					if (mDeptOrgNameList.size <= 1) {
						val backTV: TextView? = addrFrag.requireView().findViewById(R.id.back_tv)
						if (backTV != null) {
							backTV.visibility = View.GONE
						}
					} else {
						val backTV: TextView? = addrFrag.requireView().findViewById(R.id.back_tv)
						if (backTV != null) {
							backTV.visibility = View.VISIBLE
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the shared breadcrumb from scratch: the user's corporation name first, if found and
	 * non-empty, then each back-stack entry name from the bottom up. For corp "A" with entries "X"
	 * and "Y", the list becomes [A, X, Y], and onResume shows "Y". Every back-stack entry must
	 * have a name, or the non-null assertion throws.
	 */
	private fun initDeptNameList() {
		synchronized(this) {
			mDeptOrgNameList.clear()
			var corpName: String = ""
			val organizationInfo = LeiaBoxEngine.getInstance().contactManager().corpData?.corpArrayList
				?.find { it.corpId == LeiaBoxEngine.getInstance().accountManager().userInfo.corpID }
			if (organizationInfo != null) {
				corpName = organizationInfo.getName()
			}
			if (!TextUtils.isEmpty(corpName)) {
				mDeptOrgNameList.add(corpName)
			}
			val count = requireActivity().supportFragmentManager.backStackEntryCount
			for (j in 0 until count) {
				val entryAt = requireActivity().supportFragmentManager.getBackStackEntryAt(j);
				mDeptOrgNameList.add(entryAt.name!!)
			}
		}
	}

	/**
	 * Linear search returning the first matching index, or -1 when the id is absent.
	 */
	private fun indexOfContacts(userID: String): Int {
		for ((index, value) in contactList.withIndex()) {
			if (value.userID == userID) {
				return index
			}
		}
		return -1
	}

	private inner class UserStatusDataObserver : Observer<ReqResult<java.util.ArrayList<Entity.ContactInfo>>> {

		/**
		 * On success, matching entries are merged and all rows are rebound even when data is null;
		 * any other status shows the error message as a toast.
		 */
		override fun onChanged(result: ReqResult<java.util.ArrayList<Entity.ContactInfo>>) {
			if (result.status == 1) {
				val dataList = result.data
				if (dataList != null) {
					XLog.i(TAG, "刷新[通讯录-全员]状态")
					updateContactInfo(dataList)
				}
				mContactAdapter.notifyDataSetChanged()
			} else {
				ToastUtils.show(result.errorMsg)
			}
		}
	}

	/**
	 * For each incoming contact, this finds its first local match by userID and rebuilds that
	 * entry with the new device type and online status. An onlineStatus outside 0 to 3 keeps the
	 * old value. Cost grows with incoming times local size.
	 */
	private fun updateContactInfo(dataList: ArrayList<Entity.ContactInfo>) {
		for (contactInfo in dataList) {
			for (contact in contactList) {
				if (contactInfo.userID == contact.userID) {
					// This is the same position the loop reached, since both stop at the first
					// equal userID.
					val index = indexOfContacts(contact.userID)
					val builder = contact.toBuilder()
					builder.deviceType = contactInfo.deviceType
					val onlineStatus = contactInfo.onlineStatus
					// only the known status values are copied over
					when (onlineStatus) {
						0 -> {
							builder.onlineStatus = 0
						}
						1 -> {
							builder.onlineStatus = 1
						}
						2 -> {
							builder.onlineStatus = 2
						}
						3 -> {
							builder.onlineStatus = 3
						}
					}
					// contactList and the adapter are updated at the same index to keep click
					// positions aligned; each build() call creates a separate but equal object.
					contactList.removeAt(index)
					contactList.add(index, builder.build())
					mContactAdapter.setData(index, builder.build())
					break
				}
			}
		}
	}

	companion object {

		fun newInstance(): ContactFragment {
			return ContactFragment()
		}

		/**
		 * Builds the launch intent for a call screen with sub type 0 and the contact under
		 * "call_data"; the contact must be Serializable or the cast throws.
		 */
		fun getCallIntent(context: Context, contact: Entity.ContactInfo): Intent {
			val intent = Intent(context, MakingCallActivity::class.java)
			val bundle = Bundle()
			bundle.putInt("call_sub_type", 0)
			bundle.putSerializable("call_data", contact as Serializable);
			intent.putExtras(bundle)
			// NEW_TASK lets a non-activity context start it, and CLEAR_TOP with SINGLE_TOP reuses
			// an existing instance, delivering the intent to its onNewIntent.
			intent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP or
					Intent.FLAG_ACTIVITY_SINGLE_TOP or
					Intent.FLAG_ACTIVITY_NEW_TASK
			)
			return intent
		}

	}

}
