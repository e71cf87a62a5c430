package com.cysavan.presentation.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpOrganizationNode
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.DepartmentSelectAdapter
import com.cysavan.presentation.ui.adapter.OrganizationAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.fragment_select_organization.*
import java.util.Locale
import java.util.Stack

//选择联系人
class SelectOrganizationFragment : BaseLazyFragment() {

    private var isSearching = false
    private var mType = 0
    private lateinit var mContactViewModel: ContactViewModel
    private var mIntentAction: String? = null

    //选中的联系人id
    private lateinit var mSelectedContacts: ArrayList<String>

    private val mDeptNodeList = Stack<Any>()//记录点击进去的部门列表

    private var mCurCorp: CorpInfo? = null

    private lateinit var mDepartmentAdapter: DepartmentSelectAdapter<Any>
    private lateinit var mCorpAdapter: OrganizationAdapter<Any>
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mGridLayoutManager: GridLayoutManager
    private var expandStatus = false

    private var mCurOrganizationNode: CorpOrganizationNode? = null

    private var mRvColumn: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIntentAction = if (arguments == null) null else {
            requireArguments().getString("action")
        }
    }

    override fun initView() {

        // Columns of the expanded selection grid: 5 in portrait, 9 in landscape. It must be set
        // before initListener builds mGridLayoutManager.
        mRvColumn = if (isPortrait) 5 else 9
        // With no arguments the fragment runs as type 1 with an empty selection; with arguments it
        // runs as type 2, starting from the "userIds" list, or an empty list when that key is
        // absent.
        mSelectedContacts = if (arguments == null) {
            mType = 1
            arrayListOf<String>()
        } else {
            mType = 2
            requireArguments().getStringArrayList("userIds") ?: arrayListOf<String>()
        }
        // Type 2 needs only the manager here; type 1 portrait also creates one below and attaches
        // it to the selected-contacts list.
        if (mType == 2) {
            mLinearLayoutManager = LinearLayoutManager(context)
        }
        //恢复标题栏信息
        if (mType == 1) {
            if (isPortrait) {
                ivToolbarLeft.visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.pull_imageview).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.ll_bottom_view).visibility = View.VISIBLE
                val linearLayoutManager = LinearLayoutManager(context)
                mLinearLayoutManager = linearLayoutManager
                rootView.findViewById<RecyclerView>(R.id.rvSelectedContacts).layoutManager =
                    linearLayoutManager
                // The confirm label shows the selected count; sharing uses its own text, and any
                // other action also fills the expanded label.
                if (mSelectedContacts.isEmpty()) {
                    if ("actionShareContact" == mIntentAction) {
                        create_group_confirm_tv.text =
                            getString(R.string.share_show_contacts, mSelectedContacts.size)
                    } else {
                        create_group_confirm_tv.text =
                            getString(R.string.select_contacts_tip, mSelectedContacts.size)
                        create_group_confirm_tv_expand.text =
                            getString(R.string.select_contacts_tip, mSelectedContacts.size)
                    }
                } else {
                    create_group_confirm_tv.visibility = View.VISIBLE
                    create_group_confirm_tv_expand.visibility = View.GONE
                    if ("actionShareContact" == mIntentAction) {
                        create_group_confirm_tv.text =
                            getString(R.string.share_show_contacts, mSelectedContacts.size)
                    } else {
                        create_group_confirm_tv.text =
                            getString(R.string.select_contacts_ok_tip, mSelectedContacts.size)
                        create_group_confirm_tv_expand.text =
                            getString(R.string.select_contacts_ok_tip, mSelectedContacts.size)
                    }
                }
            } else {
                rootView.findViewById<View>(R.id.ivToolbarLeft).visibility = View.VISIBLE
                create_group_confirm_tv.text =
                    getString(R.string.select_portrait_contacts_hint, mSelectedContacts.size)
            }
        } else {
            drawSelectedContacts()
        }
    }

    override fun initListener() {
        registerLifeCycleObserver()
        // Built here, after initView has set mRvColumn, so the grid uses the column count for the
        // current orientation.
        mGridLayoutManager = GridLayoutManager(activity, mRvColumn)

        pull_imageview.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (!expandStatus) {

                    //展开 高度 6/10

                    expandStatus = true

                    // Rows needed for the selected contacts, rounded up, times a 38dp row height;
                    // e.g. 7 contacts at 5 columns gives 2 rows, so 76dp before the 50dp added
                    // below.
                    var height =
                        (mSelectedContacts.size / mRvColumn + if (mSelectedContacts.size % mRvColumn == 0) 0 else 1) * DeviceUtil.dip2px(
                            38f
                        )
                    val params = rlSelectedContacts.layoutParams
                    params.height = height + DeviceUtil.dip2px(50f)
                    // The expanded panel is capped at six tenths of the screen height so a long
                    // selection cannot push the list off screen.
                    if (params.height >= mScreenSize[1] * 6 / 10) {
                        params.height = mScreenSize[1] * 6 / 10
                    }

                    val params2 = ll_bottom_view.layoutParams
                    // The bottom container is kept 20dp taller than the selected-contacts area in
                    // both the expanded and collapsed states.
                    params2.height = params.height + DeviceUtil.dip2px(20f)
                    pull_imageview.setImageResource(R.drawable.sliding_pull_down)
                    create_group_confirm_tv.visibility = View.GONE
                    create_group_confirm_tv_expand.visibility = View.VISIBLE
                    rlSelectedContacts.layoutParams = params
                    ll_bottom_view.layoutParams = params2
                    // Expanded shows the selection as a grid of mRvColumn columns; collapsing
                    // switches back to the single linear row.
                    rvSelectedContacts.layoutManager = mGridLayoutManager
                } else {
                    //收缩
                    expandStatus = false
                    val params = rlSelectedContacts.layoutParams
                    params.height = DeviceUtil.dip2px(50f)
                    val params2 = ll_bottom_view.layoutParams
                    params2.height = params.height + DeviceUtil.dip2px(20f)
                    pull_imageview.setImageResource(R.drawable.pull_up)
                    create_group_confirm_tv_expand.visibility = View.GONE
                    create_group_confirm_tv.visibility = View.VISIBLE
                    rlSelectedContacts.layoutParams = params
                    ll_bottom_view.layoutParams = params2
                    rvSelectedContacts.layoutManager = mLinearLayoutManager
                }
            }
        })
        ivToolbarNavigation.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                if (mDeptNodeList.empty()) {
                    //已在顶层，直接关闭页面
                    activity?.finish()
                } else {
                    // 如果是子列表
                    et_search.setText("")
                    // The stack holds three kinds of entries: a CorpOrganizationNode returns to
                    // that department, a CorpInfo returns to the corporation list, and a String
                    // (the corporation name) returns to the top of the organization with no
                    // current node.
                    val node = mDeptNodeList.pop()
                    when (node) {
                        is CorpOrganizationNode -> {
                            mCurOrganizationNode = node
                            refreshView()
                        }
                        is CorpInfo -> {
                            showCorpList()
                        }
                        is String -> {
                            mCurOrganizationNode = null
                            refreshView()
                        }
                    }
                }

            }
        })
        tvToolbarEnd.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // When sharing, the end button returns the selected ids to the caller as "userIds"
                // instead of toggling select-all.
                if ("actionShareContact" == mIntentAction) {
                    val intent = Intent()
                    intent.putStringArrayListExtra("userIds", mSelectedContacts)

                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                } else {
                    // The checkbox is flipped first, so the handlers below receive the new state.
                    // While searching, the toggle applies to the filtered contacts; otherwise it
                    // applies to the current department, and only when one is open.
                    cbToolbarEnd.isChecked = !cbToolbarEnd.isChecked
                    if (isSearching) {
                        onCheckedChanged(cbToolbarEnd, mDepartmentAdapter.contactList, cbToolbarEnd.isChecked)
                        mDepartmentAdapter.notifyDataSetChanged()
                    } else {
                        if (mCurOrganizationNode != null) {
                            onCheckedChangedDepartment(
                                cbToolbarEnd,
                                mCurOrganizationNode!!,
                                cbToolbarEnd.isChecked
                            )
                            mDepartmentAdapter.notifyDataSetChanged()
                        }
                        if ("actionShareContact" != mIntentAction) {
                            tvToolbarEnd.text =
                                if (cbToolbarEnd!!.isChecked) getString(R.string.cancel_check_all) else getString(
                                    R.string.check_all
                                )
                        }
                    }
                }
            }
        })

        mDepartmentAdapter.setOnItemClickListener(object : DepartmentSelectAdapter.OnDepartItemClickListener {
            override fun onClick(itemView: View, organizationNode: CorpOrganizationNode) {
                // At the top of the organization there is no current node, so the corporation name
                // is pushed as a marker; back navigation turns it into mCurOrganizationNode =
                // null.
                if (mCurOrganizationNode == null) {
                    mDeptNodeList.push(LeiaBoxUtils.getAccountManager().userInfo.corpName!!)
                } else {
                    mDeptNodeList.push(mCurOrganizationNode!!)
                }
                mCurOrganizationNode = organizationNode
                refreshView()
            }
        })

        //点击部门选择框，改变勾选状态
        mDepartmentAdapter.setOnItemCheckedChangeListener(object : DepartmentSelectAdapter.OnDepartItemCheckedChangeListener {
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                organizationNode: CorpOrganizationNode,
                isChecked: Boolean
            ) {
                onCheckedChangedDepartment(checkBox, organizationNode, isChecked)
            }
        })

        //点击选择框，改变勾选状态
        mDepartmentAdapter.setOnItemCheckedChangeListener(object : DepartmentSelectAdapter.OnUserItemCheckedChangeListener {
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                userId: String,
                isChecked: Boolean
            ) {
                this@SelectOrganizationFragment.onCheckedChanged(checkBox, userId, isChecked)
            }
        })

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    // Only a non-empty query filters here. Clearing the box is handled in
                    // afterTextChanged, which restores the list that matches the navigation state.
                    if (s.isNotEmpty()) {
                        isSearching = true
                        // The query is lower-cased with the default locale before filtering.
                        filterContacts(s.toString().toLowerCase(Locale.getDefault()))
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {
                if (et_search.text!!.isEmpty()) {
                    //输入框为空
                    isSearching = false
                    mDepartmentAdapter.setInputStr("")
                    // Sharing, or being inside a department, returns to the organization view;
                    // otherwise the corporation list is shown.
                    if ("actionShareContact" == mIntentAction || !mDeptNodeList.empty()) {
                        showOrgList()
                        refreshView()
                    } else {
                        showCorpList()
                    }
                } else {
                    isSearching = true
                }

            }
        })

        // Returns true only for the search IME action, so that action is consumed and other
        // actions keep their default handling.
        et_search.setOnEditorActionListener { _, actionId, _ -> actionId == EditorInfo.IME_ACTION_SEARCH }

        //完成按钮
        if ("actionCreate" == mIntentAction) {
            create_group_confirm_tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickCreate()
                }
            })
            create_group_confirm_tv_expand.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickCreate()
                }
            })
        } else {
            create_group_confirm_tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickInvite()
                }
            })
            create_group_confirm_tv_expand.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    confirmClickInvite()
                }
            })
        }

        //点击企业，请求该企业的组织架构
        mCorpAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Position -1 stands for no valid adapter position, so the click is ignored.
                if (position == -1) {
                    return
                }
                // Only CorpInfo items start a request for that corporation's organization list;
                // any other item type is ignored.
                if (adapter.data[position] is CorpInfo) {
                    mCurCorp = adapter.data[position] as CorpInfo
                    mContactViewModel.requestCorpOrgList(mCurCorp!!.corpId)
                }
            }
        })
    }

}
