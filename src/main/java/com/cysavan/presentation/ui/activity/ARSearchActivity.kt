/*
 * Shows a searchable list of AR items and opens a detail screen for the item the user taps. Each
 * time the screen resumes, a coroutine stores the result of the view model's filterARData in
 * arList. Each text change then filters that cached list through the view model and pushes every
 * emitted result into the adapter. Typing before arList has been filled filters an empty list.
 */
package com.cysavan.presentation.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cysavan.miriren.R
import com.cysavan.mediaengine.vslam.ARItem
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.ui.adapter.ARSearchAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ARViewModel
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import kotlinx.android.synthetic.main.activity_ar_search.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ARSearchActivity : BaseActivity() {
    override var TAG: String = ARSearchActivity::class.java.simpleName

    /**
     * Created lazily on first access, so the view model only exists once initData or a listener
     * touches it.
     */
    private val mViewModel: ARViewModel by lazy { ViewModelProvider(this)[ARViewModel::class.java] }
    private var arSearchAdapter = ARSearchAdapter()

    override fun getLayoutId(): Int = R.layout.activity_ar_search

    /**
     * Stays empty until the coroutine in onResume assigns it.
     */
    private var arList: List<ARItem> = arrayListOf()

    override fun initData() {
        lifecycle.addObserver(mViewModel)
    }

    override fun initListener() {
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))

        search_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke launches its own collection in the view model's scope.
                mViewModel.viewModelScope.launch {
                    mViewModel.filter(arList, s.toString())
                        .collect {
                            arSearchAdapter.setList(it)
                        }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        search_et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Checks whether the key is the IME "search" key, and if so hides the soft
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //判断是否是“搜索”键
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        v?.windowToken,
                        0
                    )
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false
            }

        })

        search_rv.addOnItemTouchListener(
            RecyclerViewMultiClickListener(this, search_rv,
                object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
                    override fun onItemClick(view: View?, position: Int) {
                        // The position indexes the adapter's current list, which holds the latest
                        // filtered results rather than the full arList.
                        val item = arSearchAdapter.getItem(position) as ARItem
                        val intent = Intent(this@ARSearchActivity, ARDetailActivity::class.java)
                        // putExtra only accepts this object if ARItem is Parcelable or
                        // Serializable.
                        intent.putExtra("ar_item", item)
                        startActivity(intent)
                    }
                }
            )
        )
    }

    override fun initView() {
        search_rv.layoutManager = VerticalLayoutManager(this)
        search_rv.adapter = arSearchAdapter
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including after returning from the detail screen. The shown
        // results are only recomputed on the next text change.
        mViewModel.viewModelScope.launch {
            arList = mViewModel.filterARData()
        }
    }

}
