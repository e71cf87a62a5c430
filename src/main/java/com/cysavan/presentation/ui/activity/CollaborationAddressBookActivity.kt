/*
 * Displays the organization tree of a corporation whose id comes in the "corpId" intent extra.
 * requestData shows a loading skeleton and asks ContactViewModel for that corporation's
 * organization. The answer comes back on the LiveDataBus channel
 * "across_corp_request_organization", whose observer stores the root node and calls refreshView.
 * refreshView then picks the retry, empty or content state of the skeleton, and for content pushes
 * an OrganizationFragment for the root onto the back stack. mSkeletonLayout is lateinit, so
 * initView must run before any method that touches it.
 */
package com.cysavan.presentation.ui.activity

import android.os.Bundle
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.BackHandlerHelper
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.fragment.AddressBookFragment
import com.cysavan.presentation.ui.fragment.OrganizationFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.widget.MediumBoldTextView

import java.util.ArrayList

class CollaborationAddressBookActivity : BaseActivity() {
    override var TAG: String = "CollaborationAddressBookActivity"
    /**
     * Root returned by the last successful request; it stays null until then, and refreshView
     * treats null as the retry state.
     */
    private var mRootOrgNode: Entity.CorpOrganizationNode? = null
    private lateinit var mSkeletonLayout: SkeletonLayout
    /**
     * Created on first access, which happens in initData, and scoped to this activity by
     * ViewModelProvider.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this)[ContactViewModel::class.java]
    }

    /**
     * Builds an OrganizationFragment for one level of the tree: orgList holds the child
     * departments, orgUserIdList the user ids directly under the node, tag serves as both fragment
     * tag and back-stack entry name, and count is passed through unchanged.
     */
    private fun initDeptFragment(orgList: List<Entity.CorpOrganizationNode>, orgUserIdList: List<String>,tag: String, count: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val orgFragment = OrganizationFragment()
        val bundle = Bundle()
        // Copied into java.util.ArrayList because putSerializable needs a Serializable value.
        val nodeArrayList = ArrayList(orgList)
        val leafArrayList = ArrayList(orgUserIdList)
        bundle.putString("intentAction", "actioncollaborationAddressBook")

        bundle.putSerializable("NodeList", nodeArrayList)
        bundle.putSerializable("LeafList", leafArrayList)
        bundle.putInt("count", count)
        orgFragment.arguments = bundle
        // The fragment is added on top of whatever R.id.container already holds rather than
        // replacing it; commitAllowingStateLoss lets the commit go through even after the activity
        // state was saved.
        fragmentTransaction.setCustomAnimations(
            R.anim.fade_in, // 进入
            R.anim.fade_out, // 退出
            R.anim.fade_in, // 返回进入
            R.anim.fade_out // 返回退出
        ).add(R.id.container, orgFragment, tag).addToBackStack(tag).commitAllowingStateLoss()
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_organization").observe(this, Observer<ReqResult<Entity.CorpOrganizationNode>> {
            // Only status 1 with non-null data updates the screen; status 1 with null data changes
            // nothing.
            if (it != null && it.status == 1) {
                val data = it.data
                if (data !=null){
                    mRootOrgNode = data
                    refreshView()

                }
            } else {
                // Any other status, or a null result, shows a toast with the error message, which
                // is itself null when the result is null.
                ToastUtils.show(it?.errorMsg)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_collaboration_addressbook
    }

    override fun initData() {
        XLog.d(TAG, "initData")
        // Adding the view model as a lifecycle observer before calling onStart lets it receive
        // this activity's later lifecycle events too.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        val ivToolbarNavigation = findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation)
        supportFragmentManager.addOnBackStackChangedListener {
            val fragmentTagList = AddressBookFragment.mDeptOrgNameList
            //通知名称列表中倒数第二个标签对应的 fragment 重新可见
            if (fragmentTagList.lastIndex > 0) {
                val lastFragment: String = fragmentTagList[fragmentTagList.lastIndex - 1]
                val baseFragment =
                    supportFragmentManager.findFragmentByTag(lastFragment) as BaseLazyFragment?
                baseFragment?.onVisible()
            }
        }
        ivToolbarNavigation.setOnClickListener {
            // handleBackPress gets the first chance to consume the press; the activity goes back
            // itself only when it returns false.
            if (!BackHandlerHelper.handleBackPress(this)) {
                onBackPressed()
            }
        }
        mSkeletonLayout.setOnSkeletonListener(object : SkeletonLayout.OnSkeletonListener {
            override fun onSkeletonRetry() {
                // Retry reruns requestData, including its corpId check.
                requestData()
            }
        })

    }

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).apply {
            text = getString(R.string.collaboration_info)
        }
        // Created in code and added to fl_addressbook; it holds the loading, empty, retry and
        // content states that refreshView and requestData switch between.
        mSkeletonLayout = SkeletonLayout(this)
        findViewById<FrameLayout>(R.id.fl_addressbook).addView(mSkeletonLayout)
    }

    override fun refreshView() {
        if (mRootOrgNode!=null){
            // A root with neither child departments nor users shows the empty text instead of a
            // fragment.
            if (mRootOrgNode!!.childsCount==0 && mRootOrgNode!!.usersCount==0){
                mSkeletonLayout.showSkeletonEmpty(getString(R.string.organization_empty))
            }else {
                mSkeletonLayout.showSkeletonContent()
                val orgList = mRootOrgNode!!.childsList
                val list = mRootOrgNode!!.usersList
                val treeNameName = mRootOrgNode!!.name
                // The root name becomes the fragment and back-stack tag; each call adds another
                // fragment.
                initDeptFragment(orgList, list,treeNameName,mRootOrgNode!!.count)
            }
        }else{
            mSkeletonLayout.showSkeletonRetry()
        }
    }

    override fun requestData() {
        val corpId=intent.getStringExtra("corpId")
        // A null or empty id sends no request and leaves the skeleton in its current state.
        if (!corpId.isNullOrEmpty()) {
            mSkeletonLayout.showSkeletonLoading()
            mViewModel.requestCorpOrgList(corpId)
        }
    }

    fun setTitle(title: String) {
        // An empty title is ignored, so the current toolbar text stays.
        if (title.isNotEmpty()) {
            findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).apply {
                text = title
            }
        }
    }
}
