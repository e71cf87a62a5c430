/*
 * Shows a dropdown popup where the user searches a list of conference corporations, ticks several
 * of them and confirms the choice. While the popup is open, ticked items are held in the adapter's
 * selectCorps. The confirm button copies them into confirmCorp, which is the committed set. Each
 * showAsDropDown resets the adapter from confirmCorp, so any ticks that were not confirmed before
 * a dismiss are dropped. Search text goes out through SelectCorpListener.searchCorp, and
 * setCorpData takes the resulting list and updates the empty-state message.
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
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.ConferenceCorpAdapter
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager

class SelectCorpPopupWindow(val context: Activity) : PopupWindow() {
    /**
     * Last confirmed selection. The same instance is passed to confirmed() and is cleared and
     * refilled on each confirm, so a listener that keeps the reference sees it change.
     */
    private val confirmCorp = arrayListOf<EntityOuterClass.Entity.ConferenceCorpInfo>()
    val adapter by lazy {
        ConferenceCorpAdapter()
    }
    /**
     * While this is null, every callback is skipped.
     */
    var corpPopupWindowListener: SelectCorpListener? = null

    init {
        initView(context)
    }

    interface SelectCorpListener {
        fun searchCorp(name: String)
        fun confirmed(selects: ArrayList<EntityOuterClass.Entity.ConferenceCorpInfo>)
        /**
         * The default body does nothing, so implementers override it only when they react to the
         * clear button.
         */
        fun clear() {}
    }

    /**
     * Resets the pending ticks and the search text but leaves confirmCorp alone. Setting the text
     * to empty also fires afterTextChanged, which clears the highlight and calls searchCorp with
     * the empty text.
     */
    private fun clear() {
        adapter.selectCorps.clear()
        updateButtonStatus()
        contentView.findViewById<SearchEditText>(R.id.et_search).setText("")
        contentView.findViewById<TextView>(R.id.right_btn).text =
            getStringBySelectedSize(adapter.selectCorps.size)
        adapter.notifyDataSetChanged()
    }

    /**
     * Makes the root focusable in touch mode before the search field drops focus, then hides the
     * cancel button that touching the field had shown.
     */
    private fun clearEditFocus() {
        contentView.isFocusableInTouchMode = true
        contentView.findViewById<SearchEditText>(R.id.et_search).setText("")
        contentView.findViewById<SearchEditText>(R.id.et_search).clearFocus()
        contentView.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
    }

    /**
     * For size 0 this gives the plain ok string. For size 3 it formats selected_count_confirm with
     * "3".
     */
    private fun getStringBySelectedSize(size: Int): String {
        return if (size == 0) {
            context.resources.getString(R.string.ok)
        } else {
            context.resources.getString(R.string.selected_count_confirm, size.toString())
        }
    }

    /**
     * Runs from init, so contentView is inflated before any other method looks up views in it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView(context: Context) {
        contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_conference_condition, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        isTouchable = true
        // The popup must be focusable so the search field inside it can take keyboard input.
        isFocusable = true
        isOutsideTouchable = true

        // The adapter selection starts empty, so the clear button starts disabled.
        updateButtonStatus()

        animationStyle = R.style.popDialogTheme
        setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        contentView.findViewById<RecyclerView>(R.id.condition_recycler).layoutManager =
            VerticalLayoutManager(context)
        contentView.findViewById<RecyclerView>(R.id.condition_recycler).adapter = adapter
        contentView.findViewById<SearchEditText>(R.id.et_search).setOnTouchListener(object :
            View.OnTouchListener {
            // Shows the cancel button when the finger lifts, unless it is already visible.
            // Returning false lets the field still handle the touch.
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (contentView.findViewById<TextView>(R.id.tv_cancel).visibility == View.VISIBLE) {
                } else if (event.action == MotionEvent.ACTION_UP) {
                    contentView.findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                }
                return false
            }
        })
        contentView.findViewById<SearchEditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                // Blank text clears the highlight and any other text becomes the highlight word.
                // In both cases searchCorp is called, blank text included.
                override fun afterTextChanged(p0: Editable?) {
                    if (p0 == null || p0.isBlank()) {
                        adapter.highlightWord = null
                    } else {
                        adapter.highlightWord = p0.toString()
                    }
                    corpPopupWindowListener?.searchCorp(p0.toString())
                }

            })
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            clearEditFocus()
        }
        contentView.findViewById<TextView>(R.id.left_btn).setOnClickListener {
            clear()
            corpPopupWindowListener?.clear()
        }

        contentView.findViewById<TextView>(R.id.right_btn).setOnClickListener {
            // Copies the list instead of keeping a reference, so later ticks in the adapter do not
            // change the confirmed set until the next confirm.
            confirmCorp.clear()
            confirmCorp.addAll(adapter.selectCorps)
            corpPopupWindowListener?.confirmed(confirmCorp)
            dismiss()

        }

        // Tapping the dimmed area closes the popup without confirming, and the pending ticks are
        // thrown away on the next show.
        contentView.findViewById<View>(R.id.half_transparent).setOnClickListener {
            dismiss()
        }
        // The contains checks mean a repeated checked event adds nothing and unchecking an absent
        // item removes nothing. The confirm label and the clear button are updated after every
        // toggle.
        adapter.setOnItemCheckedChangeListener { _, isChecked, corpInfo ->
            if (isChecked && !adapter.selectCorps.contains(corpInfo)) {
                adapter.selectCorps.add(corpInfo)
            } else if (!isChecked && adapter.selectCorps.contains(corpInfo)) {
                adapter.selectCorps.remove(corpInfo)
            }
            contentView.findViewById<TextView>(R.id.right_btn).text =
                getStringBySelectedSize(adapter.selectCorps.size)
            updateButtonStatus()
        }
    }

    /**
     * Returns the adapter to the confirmed set, then runs the search again with the current field
     * text so the list matches what the field shows.
     */
    private fun restoreConfirmSelect() {
        adapter.selectCorps.clear()
        adapter.selectCorps.addAll(confirmCorp)
        adapter.notifyDataSetChanged()
        updateButtonStatus()
        contentView.findViewById<TextView>(R.id.right_btn).text =
            getStringBySelectedSize(adapter.selectCorps.size)
        corpPopupWindowListener?.run {
            searchCorp(contentView.findViewById<SearchEditText>(R.id.et_search).text.toString())
        }
    }

    private fun updateButtonStatus() {
        contentView.findViewById<TextView>(R.id.left_btn).isEnabled =
            adapter.selectCorps.isNotEmpty()
    }


    /**
     * A blank search field resets focus and hides cancel, while typed text keeps both in place.
     * The root's touch-mode focusability is then set to the opposite of cancel's visibility.
     */
    override fun dismiss() {
        super.dismiss()
        if (contentView.findViewById<SearchEditText>(R.id.et_search).text.isNullOrBlank()) {
            clearEditFocus()
        }
        val condition = contentView.findViewById<TextView>(R.id.tv_cancel).visibility == View.VISIBLE
        contentView.isFocusableInTouchMode = !condition
    }

    /**
     * Becomes true once a confirm has stored at least one corporation. The clear button alone does
     * not reset it.
     */
    fun isConfirmedCorp(): Boolean {
        return confirmCorp.isNotEmpty()
    }

    fun setCorpData(data: List<EntityOuterClass.Entity.ConferenceCorpInfo>) {
        adapter.setList(data)
        adapter.notifyDataSetChanged()
        // An empty result with an empty field shows one message, an empty result with search text
        // shows another, and any items hide the message.
        if (adapter.itemCount == 0 && contentView.findViewById<SearchEditText>(R.id.et_search).text.toString().isEmpty()) {
            contentView.findViewById<AppCompatTextView>(R.id.tv_remind_msg).visibility = View.VISIBLE
            contentView.findViewById<AppCompatTextView>(R.id.tv_remind_msg).text = "暂无企业"
        } else if (adapter.itemCount == 0 && contentView.findViewById<SearchEditText>(R.id.et_search).text.toString().isNotEmpty()) {
            contentView.findViewById<AppCompatTextView>(R.id.tv_remind_msg).visibility = View.VISIBLE
            contentView.findViewById<AppCompatTextView>(R.id.tv_remind_msg).text = "没有结果"
        } else {
            contentView.findViewById<AppCompatTextView>(R.id.tv_remind_msg).visibility = View.GONE
        }
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        // Restores after showing, so each showing starts from the confirmed set.
        restoreConfirmSelect()
    }


}
