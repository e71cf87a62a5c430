/*
 * A drop-down popup for picking tags from a wrapping list, with a search box and confirm and reset
 * buttons. It keeps two lists. selectedTags is the working selection, changed by the adapter's
 * check callback. confirmTags holds the last confirmed set. Each showAsDropDown resets the working
 * selection to confirmTags, so changes that were never confirmed are dropped. Search text goes to
 * the adapter as a highlight word and to the listener's searchCorp, and tag lists passed to
 * setTags replace the shown items and choose the empty-state message.
 */
package com.cysavan.presentation.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.ConferenceTagAdapter
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.publiclib.utils.DensityUtil

/**
 * 会议状态标签弹窗
 */
class SelectTagPopupWindow(val context: Activity) : PopupWindow() {
  /**
   * Owner callbacks: searchCorp gets every search-text change and, on each show, the current text.
   * confirmed gets the confirmed list, and clear follows the reset button; clear has an empty
   * default, so implementers may skip it.
   */
  interface SelectedTagListener {
    fun searchCorp(name: String)

    fun confirmed(selects: ArrayList<EntityOuterClass.Entity.TagInfo>)

    fun clear() {}
  }

  var tagSelectedListener: SelectedTagListener? = null

  // 确认选中的标签
  private val confirmTags = arrayListOf<EntityOuterClass.Entity.TagInfo>()

  // 选中的标签
  private val selectedTags = arrayListOf<EntityOuterClass.Entity.TagInfo>()

  /**
   * The adapter is lazy, but initView uses it during construction, so in practice it is created
   * when the popup is built.
   */
  private val adapter by lazy {
    ConferenceTagAdapter()
  }

  /**
   * The list fields above are initialised before this block runs, so initView can already read
   * selectedTags.
   */
  init {
    initView(context)
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun initView(context: Context) {
    this.contentView = LayoutInflater.from(context)
      .inflate(R.layout.pop_conference_condition, null)
    width = LinearLayout.LayoutParams.MATCH_PARENT
    height = LinearLayout.LayoutParams.WRAP_CONTENT
    isTouchable = true
    isFocusable = true
    isOutsideTouchable = true
    // selectedTags is empty here, so the reset button starts disabled; this must come after
    // contentView is set.
    updateButtonStatus()
    animationStyle = R.style.popDialogTheme
    // fully transparent white
    setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
    contentView.findViewById<RecyclerView>(R.id.condition_recycler).run {
      // Padding is 4dp on the left and 16dp on the right, none vertically.
      setPadding(
        DensityUtil.dp2px(context, 4f),
        0, DensityUtil.dp2px(context, 16f),
        0
      )
      layoutManager = FlexboxLayoutManager(context)
      adapter = this@SelectTagPopupWindow.adapter
    }
    // The first ACTION_UP while cancel is hidden reveals it; returning false lets the edit text
    // still take focus and place the cursor.
    contentView.findViewById<SearchEditText>(R.id.et_search).setOnTouchListener { _, event ->
      if (getContentView().findViewById<TextView>(R.id.tv_cancel).visibility != View.VISIBLE) {
        if (event.action == MotionEvent.ACTION_UP) {
          getContentView().findViewById<TextView>(R.id.tv_cancel).visibility =
            View.VISIBLE
        }
      }
      false
    }
    contentView.findViewById<SearchEditText>(R.id.et_search)
      .addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Blank text removes the highlight; otherwise the whole text is highlighted, and every
        // change is forwarded to searchCorp.
        override fun afterTextChanged(s: Editable?) {
          if (s.isNullOrBlank()) {
            adapter.setHighlightWord(null)
          } else {
            adapter.setHighlightWord(s.toString())
          }
          tagSelectedListener?.searchCorp(s.toString())
        }

      })

    contentView.findViewById<TextView>(R.id.tv_cancel)
      .setOnClickListener {
        clearEditFocus()
      }
    // Reset clears only the working selection; confirmTags is untouched, so the next show brings
    // the confirmed tags back.
    contentView.findViewById<TextView>(R.id.left_btn)
      .setOnClickListener {
        clear()
        tagSelectedListener?.clear()
      }
    contentView.findViewById<TextView>(R.id.right_btn)
      .setOnClickListener {
        // The confirmed set is replaced by the working selection, passed to the listener, and the
        // popup closes.
        confirmTags.clear()
        confirmTags.addAll(selectedTags)
        tagSelectedListener?.confirmed(confirmTags)
        dismiss()
      }
    // Tapping the shaded area closes without confirming, so pending changes are lost on the next
    // show.
    contentView.findViewById<View>(R.id.half_transparent)
      .setOnClickListener {
        dismiss()
      }

    // A checked tag is added only if absent and an unchecked one removed only if present, so the
    // list holds no duplicates; the label, adapter and reset button are then refreshed.
    adapter.setOnItemCheckedChangeListener { buttonView, isChecked, tagInfo ->
      if (isChecked && !selectedTags.contains(tagInfo)) {
        selectedTags.add(tagInfo)
      } else if (!isChecked && selectedTags.contains(tagInfo)) {
        selectedTags.remove(tagInfo)
      }
      contentView.findViewById<TextView>(R.id.right_btn).text =
        getStringBySelectedSize(selectedTags.size)
      adapter.setSelectedTag(selectedTags)
      updateButtonStatus()
    }
  }

  private fun clearEditFocus() {
    contentView.isFocusableInTouchMode = true
    getContentView().findViewById<SearchEditText>(R.id.et_search)
      .setText("")
    getContentView().findViewById<SearchEditText>(R.id.et_search)
      .clearFocus()
    getContentView().findViewById<TextView>(R.id.tv_cancel).visibility =
      View.GONE
  }

  /**
   * An empty search field loses focus and its cancel button. Touch-mode focus is then enabled only
   * while cancel is hidden, so leftover search text keeps cancel visible and touch-mode focus off.
   */
  override fun dismiss() {
    super.dismiss()
    val text = getContentView().findViewById<SearchEditText>(R.id.et_search)
      .text
    if (text.isNullOrBlank()) {
      clearEditFocus()
    }
    contentView.isFocusableInTouchMode =
      getContentView().findViewById<TextView>(R.id.tv_cancel).visibility != View.VISIBLE
  }

  private fun clear() {
    selectedTags.clear()
    updateButtonStatus()
    // Clearing the text fires afterTextChanged, which drops the highlight and sends searchCorp an
    // empty string.
    contentView.findViewById<SearchEditText>(R.id.et_search).setText("")
    contentView.findViewById<TextView>(R.id.right_btn).text =
      getStringBySelectedSize(selectedTags.size)
    adapter.setSelectedTag(selectedTags)
    adapter.notifyDataSetChanged()
  }

  /**
   * Zero gives the plain confirm label; for example 3 gives the selected_count_confirm string
   * filled with "3".
   */
  private fun getStringBySelectedSize(selectedSize: Int): String {
    return if (selectedSize == 0) {
      context.resources.getString(R.string.ok)
    } else {
      context.resources.getString(R.string.selected_count_confirm, selectedSize.toString())
    }
  }

  /**
   * The current search text is sent again so the owner can reload the list that the restored
   * selection is shown against.
   */
  private fun restoreConfirmSelect() {
    selectedTags.clear()
    selectedTags.addAll(confirmTags)
    updateButtonStatus()
    adapter.setSelectedTag(selectedTags)
    adapter.notifyDataSetChanged()
    contentView.findViewById<TextView>(R.id.right_btn).text =
      getStringBySelectedSize(selectedTags.size)
    tagSelectedListener?.searchCorp(getContentView().findViewById<SearchEditText>(R.id.et_search).text.toString())
  }

  private fun updateButtonStatus() {
    contentView.findViewById<TextView>(R.id.left_btn).isEnabled = selectedTags.isNotEmpty()
  }

  /**
   * An empty list with no search text shows empty_type, an empty list with search text shows
   * no_result, and any items hide the message.
   */
  fun setTags(tags: MutableList<EntityOuterClass.Entity.TagInfo>) {
    adapter.setList(tags)
    adapter.notifyDataSetChanged()
    when {
      adapter.itemCount == 0 && contentView.findViewById<AppCompatEditText>(R.id.et_search).text.toString().isEmpty() -> {
        getContentView().findViewById<AppCompatTextView>(R.id.tv_remind_msg).visibility = View.VISIBLE
        getContentView().findViewById<AppCompatTextView>(R.id.tv_remind_msg).text = context.getString(R.string.empty_type)
      }
      adapter.itemCount == 0 && contentView.findViewById<AppCompatEditText>(R.id.et_search).text.toString().isNotEmpty() -> {
        getContentView().findViewById<AppCompatTextView>(R.id.tv_remind_msg).visibility = View.VISIBLE
        getContentView().findViewById<AppCompatTextView>(R.id.tv_remind_msg).text = context.getString(R.string.no_result)
      }
      else -> {
        getContentView().findViewById<AppCompatTextView>(R.id.tv_remind_msg).visibility = View.GONE
      }
    }
  }

  /**
   * True once at least one tag has been confirmed; reset does not change it.
   */
  fun isConfirmedTag(): Boolean {
    return confirmTags.isNotEmpty()
  }

  override fun showAsDropDown(anchor: View?) {
    super.showAsDropDown(anchor)
    // Restoring runs after the popup is shown, on every show.
    restoreConfirmSelect()
  }
}
