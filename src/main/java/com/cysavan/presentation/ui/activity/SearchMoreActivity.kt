/*
 * Shows a searchable list of contacts that arrives through the intent and filters it as the user
 * types. initView reads the intent extras, builds the skeleton overlay and the adapter, and fills
 * the adapter with every contact. initListener then wires up typing, the keyboard search action,
 * scrolling and the shared-element transition. A non-empty query goes through SearchViewModel off
 * the main thread, and its results are applied on the main thread only if the field still holds
 * that query. An empty query restores the full list, and refreshView switches between the
 * empty-state skeleton and the list.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.Transition
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.SearchAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DefaultObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.android.synthetic.main.activity_search_more.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchMoreActivity : BaseActivity() {

    /**
     * Created on first access, which is initData, and scoped to this activity through
     * ViewModelProvider.
     */
    private val mViewModel: SearchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    override var TAG: String = "SearchMoreActivity"

    override fun getLayoutId(): Int = R.layout.activity_search_more

    /**
     * Assigned in initView. initListener, filterContacts and refreshView all read it, so initView
     * must run before them or the lateinit access throws.
     */
    private lateinit var mSearchAdapter: SearchAdapter<Any>

    /**
     * Added over fl_search_content in initView; refreshView switches it between the empty message
     * and the list.
     */
    private lateinit var mSkeletonLayout: SkeletonLayout

    /**
     * Holds the latest filter result. Its size before replacement tells the adapter how many rows
     * to remove.
     */
    private var mFilterBaseContacts =
            ArrayList<EntityOuterClass.Entity.MatchContactBaseInfoItem>()
    /**
     * The unfiltered contacts from the intent, put back into the adapter whenever the query
     * becomes empty.
     */
    private var mAllContacts =
            ArrayList<EntityOuterClass.Entity.MatchContactBaseInfoItem>()

    /**
     * When this equals "actionAddContact", typing does not filter; only the keyboard search action
     * does.
     */
    private var mIntentAction: String? = ""
    private var mSearchKey: String? = ""

    override fun initData() {
        // The view model is registered as a lifecycle observer, and its onStart is also called
        // directly once here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        tv_cancel.setOnClickListener(NavigationFinishClickListener(this))

        root_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(this@SearchMoreActivity)
            }
        })

        mSearchAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int) {

                // A position of -1 means the row is no longer bound, so the click is ignored.
                if (position != -1) {
                    val o = adapter.data[position]
                    // The adapter holds Any. A matched contact opens its detail screen by userId,
                    // external contact info opens the add-contact screen with the whole object,
                    // and any other type is ignored.
                    if (o is EntityOuterClass.Entity.MatchContactBaseInfoItem) {
                        var mc = o.matchContact;
                        var userId = mc.userId
                        Navigator.navigateContactToDetail(this@SearchMoreActivity, userId)
                    } else if (o is EntityOuterClass.Entity.ExternalContactInfo) {
                        Navigator.navigateToAddContactInfo(this@SearchMoreActivity, o)
                    }
                }
            }

        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                // The text is lowercased with the default locale, the same way onNext lowercases
                // the field, so the stale-result check compares like with like.
                if (mIntentAction != "actionAddContact") {
                    filterContacts(s.toString().lowercase(Locale.getDefault()))
                }
            }

        })
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action hides the keyboard and filters. Returning false leaves
                // the event to default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏输入法
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v?.windowToken, 0)
                    filterContacts(et_search.text.toString().lowercase(Locale.getDefault()))
                }
                return false
            }
        })

        search_contact_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Passes true only when the list is idle, so the search field takes touches only
                // while the list is not scrolling.
                et_search.setEnableTouch(newState == RecyclerView.SCROLL_STATE_IDLE)
            }
        })

        // When there is no shared-element enter transition, this is null and focus is not
        // requested here.
        window.sharedElementEnterTransition?.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition?) {
                // The listener removes itself so it runs once. Focus is posted so it is requested
                // after the transition's current work finishes.
                transition?.removeListener(this)
                et_search.post {
                    et_search.requestFocus()
                }
            }

            override fun onTransitionResume(transition: Transition?) {
            }

            override fun onTransitionPause(transition: Transition?) {
            }

            override fun onTransitionCancel(transition: Transition?) {
            }

            override fun onTransitionStart(transition: Transition?) {
            }

        })
    }

    override fun initView() {
        mIntentAction = intent?.getStringExtra("intentAction")
        mSearchKey = intent?.getStringExtra("searchKey")
        // The cast below only checks that the extra is an ArrayList; the element types are not
        // checked at runtime.
        var dataList = intent?.getSerializableExtra("data")
        if (dataList != null) {
            dataList as java.util.ArrayList<EntityOuterClass.Entity.MatchContactBaseInfoItem>
            if (dataList.isNotEmpty()) {
                mAllContacts.addAll(
                        dataList
                )
            }
        }
        mSkeletonLayout = SkeletonLayout(this)
        fl_search_content.addView(mSkeletonLayout)
        mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_corp)
        search_contact_rv.layoutManager = VerticalLayoutManager(this)
        mSearchAdapter = SearchAdapter()
        search_contact_rv.adapter = mSearchAdapter
        // A passed-in key is placed in the field with the caret at its end and is handed to the
        // adapter through setInputStr.
        mSearchKey?.let {
            if (it.isNotEmpty()) {
                et_search.setText(it)
                et_search.setSelection(it.length)
                mSearchAdapter.setInputStr(it)
            }
        }
        // Whatever the key, the adapter starts with the full contact list.
        mSearchAdapter.data.addAll(
                mAllContacts
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        // The empty case runs synchronously: it clears the old result and the adapter's input
        // string, then shows every contact.
        if (name.isEmpty()) {
            mFilterBaseContacts.clear()
            mSearchAdapter.data.clear()
            mSearchAdapter.setInputStr("")
            mSearchAdapter.data.addAll(mAllContacts)
            mSearchAdapter.notifyDataSetChanged()
            refreshView()
        } else {
            // Only non-empty queries reach the view model; the query is captured per call, and
            // results whose query no longer matches the current field text are dropped.
            launch(Dispatchers.IO) {
                // This block only sets up the subscription. The work runs on Schedulers.io, and
                // results come back on the main thread.
                withContext(Dispatchers.Unconfined, {
                    mViewModel.filterContacts(
                            SearchViewModel.Param.forName(
                                    name
                            ) as SearchViewModel.Param<EntityOuterClass.Entity.MatchContactBaseInfoItem>
                    ).observeOn(
                            AndroidSchedulers.mainThread()
                    )
                            .subscribeOn(
                                    Schedulers.io()
                            )
                            .subscribeWith(object :
                                    DefaultObserver<List<EntityOuterClass.Entity.MatchContactBaseInfoItem>>() {
                                override fun onNext(t: List<EntityOuterClass.Entity.MatchContactBaseInfoItem>) {
                                    var iSize: Int

                                    runOnUiThread {
                                        // For example, a user types "an" and then "ann". If the
                                        // result for "an" arrives after the field holds "ann", it
                                        // is discarded.
                                        if (et_search.text.toString().lowercase(Locale.getDefault()) != name) {
                                            return@runOnUiThread
                                        }
                                        // The old size is read before the clear. With 5 previous
                                        // rows, the adapter is told rows 0 to 4 were removed
                                        // before setList installs the new ones.
                                        iSize = mFilterBaseContacts.size
                                        mFilterBaseContacts.clear()
                                        mFilterBaseContacts.addAll(t)
                                        mSearchAdapter.setInputStr(name)
                                        mSearchAdapter.notifyItemRangeRemoved(0, iSize)
                                        mSearchAdapter.setList(mFilterBaseContacts)
                                        refreshView()
                                    }
                                }

                                // Errors are ignored, so the list keeps showing the previous
                                // result.
                                override fun onError(e: Throwable) {
                                }

                                override fun onComplete() {
                                }
                            })
                    Unit
                })
            }
        }
    }

    override fun refreshView() {
        // The adapter's data decides the state, so the empty message appears for both an empty
        // intent list and a query with no matches.
        if (mSearchAdapter.data.isEmpty()) {
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.label_search_no_result))
        } else {
            mSkeletonLayout.showSkeletonContent()
        }
    }

    override fun requestData() {
        // This runs only when a non-empty search key came with the intent. For example, a key "li"
        // with an empty contact list shows the no-result message.
        if (mSearchKey.isNullOrEmpty().not()) {
            refreshView()
        }
    }
}
