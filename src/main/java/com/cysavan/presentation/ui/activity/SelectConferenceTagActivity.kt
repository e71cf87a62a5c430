/*
 * Lets the user pick up to five conference tags from a server-fetched list, search it, and create
 * new tags, then returns the chosen tags to the caller as the result. The view model loads the
 * list and creates tags, and results come back through two LiveDataBus channels to the inner
 * observer classes. The allTagList field holds every tag, with a synthetic "add tag" entry kept at
 * index 0. Searching filters a copy of that list without the synthetic entry. The adapter tracks
 * the selection, which seeds from and returns through the "selectTags" intent extra.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.miriren.common.entity.proto.EntityOuterClass.Entity.TagInfo
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.SearchConferenceTypeAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ConferenceViewModel
import com.cysavan.presentation.ui.widget.dialog.AddConferenceTagDialog
import com.cysavan.presentation.utils.StatusBarUtil
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_conference_type.*
import java.util.concurrent.TimeUnit

class SelectConferenceTagActivity: BaseActivity() {
    override var TAG: String = "SelectConferenceTagActivity"

    private val mTagCreateObserver by lazy { TagCreateObserver() }
    private val mTagRequestListObserver by lazy { TagRequestListObserver() }

    private lateinit var myAdapter: SearchConferenceTypeAdapter
    /**
     * Full tag list shown when not searching. After loading, index 0 is the "add tag" entry with
     * id "-1", so both the click handler and filterTags rely on that position.
     */
    private var allTagList= arrayListOf<TagInfo>()
    /**
     * Current search text, or "" when the box is blank; the click handler uses "" to decide
     * whether position 0 means the "add tag" entry.
     */
    private var searchStr = ""

    private val mViewModel: ConferenceViewModel by lazy {
        ViewModelProvider(this)[ConferenceViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        // Sets the status bar color as a side effect before returning the layout.
        StatusBarUtil.setStatusBarColor(this, com.cysavan.imui.R.color.white_color)
        return R.layout.activity_search_conference_type
    }

    override fun initData() {
        super.initData()
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        myAdapter = SearchConferenceTypeAdapter()
        // Seeds the adapter's selection with the tags the caller passed in, so reopening the
        // screen keeps earlier choices checked.
        myAdapter.setSelectTags(intent.getSerializableExtra("selectTags") as ArrayList<TagInfo>)
        val layoutManager = FlexboxLayoutManager(this, 0)
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.CENTER
        recycler_conference_type.layoutManager = layoutManager
        recycler_conference_type.adapter = myAdapter
        // Runs once here so the OK button starts disabled when the caller passed no selected tags.
        setSureBtnClickable()
    }

    override fun initView() {
        super.initView()
        tvToolbarTitle.text = getString(R.string.tag)
        tvToolbarEnd.text = getString(R.string.ok)
        tvToolbarEnd.setTextColor(ContextCompat.getColor(this, R.color.color_accent))
    }

    override fun initListener() {
        super.initListener()
        registerListener()
        // Observers are also registered in onResume and removed in onPause, so bus results only
        // reach this screen while it is in the foreground.
        registerLifeCycleObserver()
    }

    override fun requestData() {
        super.requestData()
        mViewModel.requestConferenceTagList()
    }

    /**
     * 工具栏、搜索框与标签点击监听
     */
    private fun registerListener() {
        // Returns the adapter's current selection under the same "selectTags" key it was read
        // from, then closes.
        tvToolbarEnd.setOnClickListener {
            val intent = Intent()
            intent.putExtra("selectTags", myAdapter.getSelectTags())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        ivToolbarNavigation.setOnClickListener {
            finish()
        }
        et_search.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Clearing the search restores the full list, including the "add tag" entry, and
                // hides the empty view.
                if (s.isNullOrBlank()) {
                    searchStr = ""
                    recycler_conference_type.visibility = View.VISIBLE
                    tv_empty.visibility = View.GONE
                    myAdapter.setMdatas(allTagList, "")
                } else {
                    searchStr = s.toString()
                    setSearchData()
                }
            }

        })
        myAdapter.setOnItemClickListener { _, _, position ->
            val selectTags = myAdapter.getSelectTags()
            // Only an unfiltered list has the "add tag" entry at position 0; a filtered list has
            // no such entry, so position 0 there is a real tag.
            if (position == 0 && searchStr == ""){
                if (selectTags.size == 5) {
                    ToastUtils.show(getString(R.string.add_not_allowed, "5"))
                } else {
                    // The count includes the "add tag" entry: with 99 fetched tags the size is
                    // 100, and creation is blocked.
                    if (allTagList.size == 100) {
                        ToastUtils.show(getString(R.string.tag_max_add, "100"))
                    } else {
                        showAddConferenceTagDialog()
                    }
                }
            } else {
                // At five selected tags, a tag that is already selected can still be clicked, but
                // an unselected one is refused.
                if (selectTags.size == 5 && !selectTags.contains(myAdapter.getItem(position))) {
                    ToastUtils.show(getString(R.string.tag_max_select, "5"))
                } else {
                    myAdapter.setSelectTag(myAdapter.getItem(position))
                    tv_select_num.text = String.format(getString(R.string.label_selected_tag_count), selectTags.size)
                }
            }
            // Rechecked after every click because the selection may have gone to or from empty.
            setSureBtnClickable()
        }
    }

    @SuppressLint("CheckResult")
    private fun setSearchData() { //输入联想功能
        // Each text change builds and subscribes to a new single-value chain that filters off the
        // main thread and updates the views on the main thread.
        val filterList: Observable<ArrayList<TagInfo>> = Observable.just(searchStr)
            .debounce(300, TimeUnit.MILLISECONDS)
            .switchMap{filterTags(searchStr)} //自定义根据关键字过滤数据方法
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        filterList.subscribe {
            // An empty match hides the list and shows the empty view instead of showing an empty
            // grid.
            if (it.isEmpty()) {
                recycler_conference_type.visibility = View.GONE
                tv_empty.visibility = View.VISIBLE
            } else {
                recycler_conference_type.visibility = View.VISIBLE
                tv_empty.visibility = View.GONE
                myAdapter.setMdatas(it, searchStr)
            }
        }
    }

    private fun setSureBtnClickable() {
        // The OK button is greyed out and disabled while nothing is selected.
        if (myAdapter.getSelectTags().size == 0) {
            tvToolbarEnd.setTextColor(ContextCompat.getColor(this, R.color.gray_color_level_9))
            tvToolbarEnd.isEnabled = false
        } else {
            tvToolbarEnd.setTextColor(ContextCompat.getColor(this, R.color.color_accent))
            tvToolbarEnd.isEnabled = true
        }
    }

    /**
     * 根据关键字过滤方法
     */
    private fun filterTags(searchStr: String): Observable<ArrayList<TagInfo>> {
        val tagList = arrayListOf<TagInfo>()
        // Copies every tag except index 0, so the "add tag" entry never appears in search results.
        allTagList.forEachIndexed {index, tagInfo ->
            if (index != 0) {tagList.add(tagInfo)}
        }
        return Observable.create { emitter ->
            val filterList: ArrayList<TagInfo> =
                tagList.filterTo(ArrayList()) { it.name.contains(searchStr) }
            emitter.onNext(filterList)
            emitter.onComplete()
        }
    }

    private fun showAddConferenceTagDialog() {
        val addConferenceTagDialog = AddConferenceTagDialog(this)
        addConferenceTagDialog.setClickListener(object : AddConferenceTagDialog.ClickListener {
            override fun confirm(tag: String) {
                // A name that exactly matches an existing tag shows a toast and returns from
                // confirm, so no create request is sent.
                allTagList.forEach {
                    if (tag == it.name) {
                        ToastUtils.show(getString(R.string.tag_has_added))
                        return
                    }
                }
                mViewModel.createConferenceType(tag)
            }
        })
        addConferenceTagDialog.show()
    }


    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }

    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    private fun registerLifeCycleObserver(){
        // Observing with the same owner and observer again, as onResume does after initListener,
        // reuses the existing registrations.
        LiveDataBus.get("tag_create").observe(this, mTagCreateObserver)
        LiveDataBus.get("tag_request_list").observe(this, mTagRequestListObserver)
    }

    private fun unregisterLifeCycleObserver(){
        LiveDataBus.get("tag_create").removeObserver(mTagCreateObserver)
        LiveDataBus.get("tag_request_list").removeObserver(mTagRequestListObserver)
    }

    /**
     * 观测者
     */
    inner class TagCreateObserver : Observer<ReqResult<TagInfo>> {
        override fun onChanged(reqResult: ReqResult<TagInfo>?) {
            reqResult?.let {
                when (it.status) {
                    // Status 1 is treated as success; any other status shows the result's
                    // errorMsg.
                    1 -> {
                        ToastUtils.show(getString(R.string.tag_add_success))
                        // A newly created tag is selected right away and placed first in the
                        // selection.
                        myAdapter.getSelectTags().add(0, it.data!!)
                        // Inserted at index 1 so the "add tag" entry stays at index 0.
                        allTagList.add(1, it.data!!)
                        myAdapter.setList(allTagList)
                        tv_select_num.text = String.format(getString(R.string.label_selected_tag_count), myAdapter.getSelectTags().size)
                        setSureBtnClickable()
                    }
                    else -> {
                        ToastUtils.show(it.errorMsg)
                    }
                }
            }
        }
    }

    /**
     * 观测者
     */
    inner class TagRequestListObserver : Observer<ReqResult<ArrayList<TagInfo>>> {
        override fun onChanged(reqResult: ReqResult<ArrayList<TagInfo>>?) {
            reqResult?.let {
                when (it.status) {
                    1 -> {
                        // Fetched tags are appended, and then the "add tag" entry is put in front
                        // of them at index 0.
                        allTagList.addAll(it.data!!)
                        allTagList.add(0, TagInfo.newBuilder().setId("-1").setName(getString(R.string.add_tag)).build())
                        // Passes the current search text along with the list, in case the user
                        // typed while the list was loading.
                        myAdapter.setMdatas(allTagList, searchStr)
                        tv_select_num.text = String.format(getString(R.string.label_selected_tag_count), myAdapter.getSelectTags().size)
                    }
                    else -> {
                        ToastUtils.show(it.errorMsg)
                    }
                }
            }
        }
    }
}
