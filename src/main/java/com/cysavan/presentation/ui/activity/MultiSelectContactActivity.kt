/*
 * Hosts one contact-picking fragment on a screen whose orientation and background come from the
 * launching intent. initView copies the intentAction and intentTheme extras into fields, then sets
 * the background and orientation. initData then builds the fragment, passes those values and any
 * callUserIds extra to it as arguments, and adds it to fl_content. Back presses go only to that
 * fragment.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.fragment.SelectContactFragment
import com.cysavan.presentation.ui.fragment.SelectOrganizationFragment
import me.jessyan.autosize.internal.CancelAdapt

class MultiSelectContactActivity : BaseActivity(), CancelAdapt {
    override var TAG = "MultiSelectContactActivity"

    private val mInviteContactFragment by lazy { SelectContactFragment.newInstance() }
    private val mInviteOrganizationFragment by lazy { SelectOrganizationFragment.newInstance() }
    /**
     * Set in setFragment. It stays uninitialized if reading the intent throws, and onBackPressed
     * checks for that case.
     */
    private lateinit var mCurFragment: BaseLazyFragment
    private var mIntentAction = ""
    private var mIntentTheme = ""

    private fun hideFragment(transaction: FragmentTransaction) {
        transaction.hide(mInviteContactFragment)
        transaction.hide(mInviteOrganizationFragment)
    }

    /**
     * Relies on initView having already filled mIntentAction and mIntentTheme, because their
     * values are copied into the fragment arguments here.
     */
    private fun setFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // 隐藏所有fragment
        hideFragment(transaction)
        val bundle = Bundle()
        bundle.putString("intentAction", mIntentAction)
        bundle.putString("intentTheme", mIntentTheme)
        try {
            // A present callUserIds extra selects the contact list and is forwarded to it. When
            // the extra is absent, the elvis branch picks the organization list instead. Both
            // choices are fresh instances, not the lazy fields hidden above.
            intent.getSerializableExtra("callUserIds")?.run {
                bundle.putSerializable("callUserIds", this)
                mCurFragment = SelectContactFragment.newInstance()
            } ?: also {
                mCurFragment = SelectOrganizationFragment.newInstance()
            }
        } catch (e: Exception) {
            XLog.e(TAG, "Intent parse error!!")
        }
        mCurFragment.arguments = bundle
        // 如果被add过
        if (mCurFragment.isAdded) {
            // 则将其show()
            transaction.show(mCurFragment)
        } else {
            // 否则将其add()
            transaction.add(R.id.fl_content, mCurFragment)
        }
        // Commits even after the activity state has been saved, accepting that this change may be
        // lost when the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    override fun initData() {
        setFragment()
    }

    override fun initListener() {
    }

    override fun initView() {
        mIntentAction = intent?.getStringExtra("intentAction") ?: mIntentAction
        mIntentTheme = intent?.getStringExtra("intentTheme") ?: mIntentTheme
        if (mIntentTheme == "themeLight") {
            findViewById<LinearLayout>(R.id.rootView).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    com.cysavan.imui.R.color.white_color
                )
            )
        }
        // Landscape only for actionInvite. Every other action, including none, gets portrait.
        requestedOrientation = if (mIntentAction != "actionInvite") ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun getLayoutId(): Int = R.layout.activity_invite_call

    /**
     * super is not called, so back never finishes the activity here. The current fragment decides
     * what happens, and nothing happens before a fragment exists.
     */
    override fun onBackPressed() {
        if (::mCurFragment.isInitialized) {
            if (mCurFragment is SelectContactFragment) {
                (mCurFragment as SelectContactFragment).onBackPressed()
            } else if (mCurFragment is SelectOrganizationFragment) {
                (mCurFragment as SelectOrganizationFragment).onBackPressed()
            }
        }
    }
}
