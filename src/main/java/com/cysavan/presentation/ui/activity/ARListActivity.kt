/*
 * Shows the saved AR records in a three-column grid, loading them from the view model's
 * `filterARData` inside a coroutine. The list reloads when the screen is set up and again whenever
 * the local broadcast `ACTION_SAVE_AR` arrives. A long press focuses a row and opens a
 * rename/delete popup. Rename sets `inEdit` until a tap or touch-up calls `exitEdit`, which
 * renames the record's file and reloads the list. Delete asks for confirmation and uses the
 * position saved at the long press. The receiver is registered in `initData` and unregistered in
 * `onDestroy`, so `initData` must run first.
 */
package com.cysavan.presentation.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.imui.R as ImuiR
import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.vslam.ARItem
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.ui.adapter.ARListAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ARViewModel
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.utils.StatusBarUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.StringUtils
import kotlinx.android.synthetic.main.activity_ar_list.*
import java.io.File
import kotlinx.coroutines.launch

class ARListActivity : BaseActivity() {
    override var TAG = "ARListActivity"
    /**
     * The adapter also tracks one focused row, read through `focusIndex` and `getFocusARItem`,
     * which the edit flow depends on.
     */
    var arListAdapter = ARListAdapter()
    private lateinit var receiver: BroadcastReceiver

    private val mViewModel by lazy {
        ViewModelProvider(this).get(ARViewModel::class.java)
    }

    /**
     * Set on each long press and read later by the delete dialog's confirm action; it stays -1
     * until the first long press.
     */
    private var selectPosition = -1
    /**
     * True from choosing rename until `exitEdit` runs. While true, taps, touch-ups and popup
     * dismissal each behave differently.
     */
    private var inEdit = false

    override fun getLayoutId(): Int {
        StatusBarUtil.setStatusBarColor(this, ImuiR.color.white_color)
        return R.layout.activity_ar_list
    }

    override fun initData() {
        // Registers the view model as an observer, so it receives this activity's lifecycle
        // callbacks.
        lifecycle.addObserver(mViewModel)

        receiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction(MediaEngineConstant.ACTION_SAVE_AR)
        // `LocalBroadcastManager` only delivers intents sent inside this app's process.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, filter)
        refreshView()
    }

    /**
     * Only `ACTION_SAVE_AR` triggers a reload; any other action falls through the `when` and is
     * ignored.
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String? = intent?.action
            when (action) {
                MediaEngineConstant.ACTION_SAVE_AR -> {
                    refreshView()
                    XLog.i(TAG, "ACTION_SAVE_AR")
                }
            }
        }
    }
    override fun initListener() {
        ivToolbarNavigation.setOnClickListener {
            onBackPressed()
        }
        lay_go_search.setOnClickListener {
            // 跳转到搜索页
            val intent = Intent(this, ARSearchActivity::class.java)

            // Pairs `lay_go_search` with the transition name from `searchInputTrans`, so the
            // search box animates into the search screen.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                lay_go_search, getString(R.string.searchInputTrans)).toBundle()


            startActivity(intent, options)
        }
        img_create.setOnClickListener {
            val intent = Intent(this, ARActivity::class.java)
            intent.putExtra("ar_create", true)
            startActivity(intent)
        }
    }

    override fun initView() {

        tvToolbarTitle.text = resources.getString(R.string.label_ar_record)
        // Three columns stacked vertically; items of different heights fill the columns
        // independently.
        rv_ar_list.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        rv_ar_list.adapter = arListAdapter
        arListAdapter.addFooterView(getView(R.layout.view_footer), 0)

        rv_ar_list.addOnItemTouchListener(
            RecyclerViewMultiClickListener(this, rv_ar_list, object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
                override fun onItemClick(view: View?, position: Int) {
                    // During an edit, tapping a different row ends the edit and commits the name.
                    // Tapping the row being edited does nothing, so its text field keeps input.
                    if (inEdit) {
                        if (position != arListAdapter.focusIndex) {
                            exitEdit()
                        }
                        return
                    }
                    // Passing the item through `putExtra` requires `ARItem` to be `Parcelable` or
                    // `Serializable`.
                    val item = arListAdapter.getItem(position) as ARItem
                    val intent = Intent(
                        this@ARListActivity,
                        ARDetailActivity::class.java
                    )
                    intent.putExtra("ar_item", item)
                    startActivity(intent)
                }

                override fun onItemLongClick(view: View?, position: Int) {
                    if (inEdit) {
                        return
                    }
                    XLog.i(TAG, "onItemLongClick")
                    // The popup is anchored to the pressed row. The saved position and the
                    // adapter's focused row are what the rename and delete paths later act on.
                    showPopupMenu(view!!)
                    selectPosition = position
                    arListAdapter.focusItem(position)
                }
            })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver)
    }

    /**
     * Touch-ups that reach the activity rather than a list row either commit an edit in progress
     * or clear the highlight left by a long press.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_UP) {
                if (inEdit) {
                    exitEdit()
                } else {
                    arListAdapter.clearFocus()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun exitEdit() {
        inEdit = false
        // The edited row is found as the list child holding focus, because its `ed_ar_name` field
        // has the keyboard focus.
        val view = rv_ar_list.focusedChild
        val arName = view.findViewById<EditText>(R.id.ed_ar_name)
        val name = arName.text.toString().trim()
        val item = arListAdapter.getFocusARItem()
        // A name is applied only if, after trimming, it is non-empty, differs from the current
        // name and contains no special characters.
        if (name.isNotEmpty() && name != item.name) {
            if (StringUtils.checkSpecialCharacter(name)) {
                ToastUtils.show(R.string.special_character)
            } else {
                val oldPath = File(item.path)
                item.name = name
                XLog.i(TAG, "new name: %s", item.name)
                if (oldPath.parent != null) {
                    // The file keeps its folder and takes the new name, e.g. path `/x/ar/old` with
                    // name `new` becomes `/x/ar/new`. The item's fields are updated in memory
                    // before the existence check below.
                    item.path = oldPath.parent + File.separator + item.name
                    val newPath = File(item.path)
                    if (!newPath.exists()) {
                        // modify local file name
                        oldPath.renameTo(newPath)
                    } else {
                        ToastUtils.show(R.string.file_exists)
                    }
                }
            }
        }
        EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        // The list is reloaded from the view model, so what is shown comes from `filterARData`
        // rather than from the edited item object.
        mViewModel.viewModelScope.launch {
            arListAdapter.setList(mViewModel.filterARData())
        }
        XLog.i(TAG, "edit text %s", name)
        // This runs right away, not after the reload coroutine finishes.
        arListAdapter.clearFocus()
    }

    private fun getView(layoutId: Int): View {
        // Passing the list as parent gives the view correct layout params, while `false` keeps it
        // unattached so the adapter can add it as a footer.
        return layoutInflater.inflate(layoutId, rv_ar_list, false)
    }

    private lateinit var protocolDialog: CommonDialog

    private fun showDeleteDialog() {
        // A new dialog is built each time, replacing any earlier instance in this field.
        protocolDialog = CommonDialog(
            this, getString(R.string.delete_ar_tip),
            getString(R.string.delete_ar_content), getString(
                R.string.confirm
            ), getString(ImuiR.string.cancel)
        )
        protocolDialog.setCancelListener {
            if (protocolDialog.isShowing) {
                protocolDialog.dismiss()
            }
        }
        // The `isShowing` check makes a second confirm tap after dismissal a no-op. Deletion goes
        // to the view model first, then the row at `selectPosition` is removed from the adapter.
        protocolDialog.setConfirmSecondListener {
            if (protocolDialog.isShowing) {
                protocolDialog.dismiss()
                val item = arListAdapter.getItem(selectPosition)!!
                mViewModel.deleteARItem(item)
                arListAdapter.removeAt(selectPosition)
            }
        }
        protocolDialog.show()
    }

    override fun refreshView() {
        // Runs in `viewModelScope`, so the load follows the view model's lifetime; an empty result
        // shows `ly_empty_tip` and any data hides it.
        mViewModel.viewModelScope.launch {
            // 展示数据
            arListAdapter.setList(mViewModel.filterARData())
            // 展示空布局
            if (arListAdapter.data.size <= 0) {
                ly_empty_tip.visibility = View.VISIBLE
            } else {
                ly_empty_tip.visibility = View.GONE
            }
        }
    }

    fun showPopupMenu(view: View) {
        XLog.i(TAG, "showPopupMenu")
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.ar_edit_menu, popup.menu)

        // Both menu actions return true to consume the click. Rename switches the adapter into
        // name editing, brings up the soft keyboard and sets `inEdit`.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.ed_rename -> {
                    arListAdapter.startEditName()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    inEdit = true
                    true
                }

                R.id.ed_delete -> {
                    showDeleteDialog()
                    true
                }
                else -> true
            }
        }
        popup.setOnDismissListener {
            // After rename is chosen, the row stays focused so `exitEdit` can find it; otherwise
            // dismissing the popup removes the long-press highlight.
            if (!inEdit) {
                arListAdapter.clearFocus()
            }
        }
        popup.show()
    }
}
