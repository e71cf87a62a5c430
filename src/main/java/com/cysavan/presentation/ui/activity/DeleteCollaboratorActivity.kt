/*
 * Lets the user pick conference members from a list passed in by the caller, filter them by
 * nickname, and send the picked entries back. initData reads the members into allConferenceMembers
 * and fills the adapter with the full list. The text watcher stores the query in searchStr and
 * either restores the full list or runs setSearchData, whose filtered result is passed to the
 * adapter along with the query. The adapter's click callback updates the selected-count label and
 * toggles the delete button, which returns the adapter's selected strings under "inviteUserIds"
 * with RESULT_OK.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.DeleteCollaboratorAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.presentation.utils.StatusBarUtil
import com.cysavan.publiclib.widget.MediumBoldTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * @Description: 删除协作人员Activity
 */
class DeleteCollaboratorActivity : BaseActivity() {
    override var TAG = DeleteCollaboratorActivity::class.java.simpleName
    /**
     * Source for every search: filterTags only reads it and builds new lists, so clearing the
     * query can show the complete set again.
     */
    private var allConferenceMembers: ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo> =
        arrayListOf()
    /**
     * Current query, where empty means no filter; it is assigned before setSearchData runs and is
     * read again when filtering starts.
     */
    private var searchStr = ""
    private lateinit var deleteCollaboratorAdapter: DeleteCollaboratorAdapter

    /**
     * 根据关键词获取数据
     */
    private fun filterTags(b: String): Observable<ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo>> {
        // Emits one new list of members whose nickName contains b as a case-sensitive substring,
        // then completes; for example "Li" matches "Li Ming" but not "li ming".
        return Observable.create { it ->
            val list: ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo> = arrayListOf()
            for (member in allConferenceMembers) {
                if (member.nickName.contains(b)) {
                    list.add(member)
                }
            }
            it.onNext(list)
            it.onComplete()
        }
    }

    /**
     * 防抖方法
     */
    @SuppressLint("CheckResult")
    private fun setSearchData() {
        // Waits 300 ms, then filters using searchStr as it stands at that moment rather than the
        // emitted value; filtering runs on the io scheduler and the result is handled on the main
        // thread.
        Observable.just(searchStr)
            .debounce(300, TimeUnit.MILLISECONDS)
            .switchMap { filterTags(searchStr) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An empty result hides the list and shows tv_empty; otherwise the list is shown
                // and the adapter gets the matches together with the query.
                if (it.isEmpty()) {
                    findViewById<RecyclerView>(R.id.recycler_delete_collaborator).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.recycler_delete_collaborator).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                    deleteCollaboratorAdapter.setConferenceMemberList(it, searchStr)
                }
            }
    }

    override fun getLayoutId(): Int {
        // Sets the status bar colour as a side step, because the base class asks for the layout id
        // during setup.
        StatusBarUtil.setStatusBarColor(
            this,
            com.cysavan.imui.R.color.white_color
        )
        return R.layout.activity_delete_collaborator
    }

    override fun initData() {
        super.initData()
        // Requires the caller to put an ArrayList of ConferenceMemberInfo under
        // "conferenceMembers"; the cast fails if the extra holds another type.
        allConferenceMembers =
            intent.getSerializableExtra("conferenceMembers") as ArrayList<EntityOuterClass.Entity.ConferenceMemberInfo>
        deleteCollaboratorAdapter = DeleteCollaboratorAdapter()
        findViewById<RecyclerView>(R.id.recycler_delete_collaborator).apply {
            layoutManager = LinearLayoutManager(
                this@DeleteCollaboratorActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = deleteCollaboratorAdapter
        }
        // The first display shows every member with an empty query.
        deleteCollaboratorAdapter.setConferenceMemberList(allConferenceMembers, searchStr)
    }

    override fun initListener() {
        super.initListener()
        // Sends the adapter's selected strings back to the caller, then closes the screen.
        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).setOnClickListener {
            val i = Intent()
            i.putStringArrayListExtra(
                "inviteUserIds",
                deleteCollaboratorAdapter.getSelectCollaborators()
            )
            setResult(RESULT_OK, i)
            finish()
        }
        // Closing from the navigation button sets no result, so the caller gets its default
        // cancelled result.
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener {
            finish()
        }
        findViewById<SearchEditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Blank input, including whitespace only, skips the debounce and restores the full
                // list at once, with the list visible and the empty view hidden.
                if (s.isNullOrBlank()) {
                    searchStr = ""
                    findViewById<RecyclerView>(R.id.recycler_delete_collaborator).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                    deleteCollaboratorAdapter.setConferenceMemberList(allConferenceMembers, "")
                } else {
                    // Any other text, spaces included, becomes the query as typed before the
                    // delayed search starts.
                    searchStr = s.toString()
                    setSearchData()
                }
            }
        })
        deleteCollaboratorAdapter.setImgClickListener(object :
            DeleteCollaboratorAdapter.ImgClickListener {
            // selectNum comes from the adapter; the label is formatted with it, and the delete
            // button is enabled and given the accent colour only while it is above zero.
            override fun onImgClick(selectNum: Int) {
                findViewById<TextView>(R.id.tv_select_num).text =
                    String.format(getString(R.string.label_selected_member_count), selectNum)
                if (selectNum > 0) {
                    findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).setTextColor(
                        ContextCompat.getColor(
                            this@DeleteCollaboratorActivity,
                            R.color.color_accent
                        )
                    )
                    findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).isEnabled = true
                } else {
                    findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).setTextColor(
                        ContextCompat.getColor(
                            this@DeleteCollaboratorActivity,
                            R.color.gray_color_level_9
                        )
                    )
                    findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).isEnabled = false
                }
            }
        })

    }

    override fun initView() {
        super.initView()
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text =
            getString(R.string.collaboration)
        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).text =
            getString(R.string.delete)
        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).setTextColor(
            ContextCompat.getColor(this, R.color.gray_color_level_9)
        )
        // The delete button stays disabled until the adapter reports at least one selected member.
        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).isEnabled = false
    }

}
