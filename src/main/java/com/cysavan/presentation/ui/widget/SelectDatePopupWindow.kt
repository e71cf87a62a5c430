/*
 * Shows a calendar popup where the user taps a start date and then an end date, and then hands the
 * confirmed pair to a listener. Taps arrive from the CalendarView callback and go into
 * selectDateArray, which drives the two date labels and, through updateButtonStatus, the buttons.
 * Pressing the confirm button copies that working pair into confirmDateArray. Each showAsDropDown
 * calls clear and then restoreLastConfirmDate, so unconfirmed taps from an earlier opening are
 * dropped and the last confirmed range is shown again.
 */
package com.cysavan.presentation.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.calendar.CalendarInfo
import com.cysavan.presentation.ui.widget.calendar.CalendarView
import java.util.Calendar

/**
 * <pre>
 * 说明: 选择日历的弹框
 * </pre>
 */
class SelectDatePopupWindow(val context: Activity) : PopupWindow() {

    /**
     * Working selection while the popup is open: index 0 is the start date and index 1 the end
     * date, and the end is only filled after a start exists.
     */
    private val selectDateArray = arrayOfNulls<CalendarInfo>(2)

    /**
     * Last pair passed to the listener; it outlives dismissals and is copied back into the working
     * selection on each show.
     */
    private val confirmDateArray = arrayOfNulls<CalendarInfo>(2)

    var selectedDateListener: SelectedDateListener? = null

    init {
        initView(context)
    }

    /**
     * Resets only the working selection and its views to the placeholder state; confirmDateArray
     * is left as it is.
     */
    private fun clear() {
        selectDateArray[0] = null
        selectDateArray[1] = null
        updateButtonStatus()
        contentView.findViewById<CalendarView>(R.id.calendar_view).clearSelected()
        setDefaultTextStyle(contentView.findViewById(R.id.tv_start_date), R.string.start_date)
        contentView.findViewById<View>(R.id.center_line).setBackgroundColor(ContextCompat.getColor(context, R.color.calendar_date_gap_bg))
        setDefaultTextStyle(contentView.findViewById(R.id.tv_end_date), R.string.end_date)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.pop_conference_calendar, null)

        // contentView is set first because clear, updateButtonStatus and every click handler find
        // their views through it.
        contentView = rootView
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        isTouchable = true
        isFocusable = true
        isOutsideTouchable = true

        updateButtonStatus()

        animationStyle = R.style.popDialogTheme
        this.setBackgroundDrawable(
                ColorDrawable(0x00FFFFFF))

        // Tapping the half_transparent view closes the popup without confirming, so any pending
        // taps are dropped on the next show.
        contentView.findViewById<View>(R.id.half_transparent).setOnClickListener { dismiss() }

        contentView.findViewById<TextView>(R.id.left_btn).setOnClickListener {
            // Empties the working selection and tells the listener, whose clear does nothing by
            // default; the confirmed pair is not changed here.
            clear()
            this.selectedDateListener?.clear()
        }

        contentView.findViewById<TextView>(R.id.right_btn).setOnClickListener {
            // The entries are copied rather than the array, so later taps do not alter what was
            // confirmed; the listener receives the same confirmDateArray instance on every
            // confirm, holding either both dates or both nulls as updateButtonStatus allows.
            confirmDateArray[0] = selectDateArray[0]
            confirmDateArray[1] = selectDateArray[1]
            dismiss()
            this.selectedDateListener?.confirmed(confirmDateArray)
        }

        contentView
                .findViewById<CalendarView>(R.id.calendar_view)
                .onDateSelectListener = {
                    if (selectDateArray[0] != null && selectDateArray[1] != null) {
                        selectDateArray[0] = null
                        selectDateArray[1] = null
                        setDefaultTextStyle(contentView.findViewById(R.id.tv_end_date), R.string.end_date)
                    }

                    if (selectDateArray[0] == null) {
                        selectDateArray[0] = it
                        setSelectTextStyle(contentView.findViewById(R.id.tv_start_date))
                        contentView.findViewById<TextView>(R.id.tv_start_date)
                                .text = context.resources.getString(R.string.date_format, it.month, it.date)
                        contentView.findViewById<View>(R.id.center_line).setBackgroundColor(ContextCompat.getColor(context, R.color.color_accent))
                    } else {
                        setSelectTextStyle(contentView.findViewById(R.id.tv_end_date))
                        // A date not after the start swaps places with it: with start March 10 and
                        // a tap on March 5, the start becomes March 5, the end March 10, and both
                        // labels are rewritten.
                        if (isAfterDate(it)) {
                            selectDateArray[1] = it
                            contentView.findViewById<TextView>(R.id.tv_end_date)
                                    .text = context.resources.getString(R.string.date_format, it.month, it.date)
                        } else {
                            val tmp = selectDateArray[0]
                            selectDateArray[0] = it
                            selectDateArray[1] = tmp

                            contentView.findViewById<TextView>(R.id.tv_start_date)
                                    .text = context.resources.getString(R.string.date_format, it.month, it.date)

                            contentView.findViewById<TextView>(R.id.tv_end_date)
                                    .text = context.resources.getString(R.string.date_format, selectDateArray[1]!!.month,
                                    selectDateArray[1]!!.date)
                        }
                    }
                    updateButtonStatus()
                }
    }

    /**
     * Builds two Calendars from year, month and day and compares them with before; CalendarInfo
     * months are treated as 1-based, hence the minus one for the 0-based Calendar.MONTH. Requires
     * a start in selectDateArray[0], or the !! throws.
     */
    private fun isAfterDate(dateInfo: CalendarInfo): Boolean {
        val startDate = Calendar.getInstance()
        startDate.set(Calendar.YEAR, selectDateArray[0]!!.year)
        startDate.set(Calendar.MONTH, selectDateArray[0]!!.month - 1)
        startDate.set(Calendar.DAY_OF_MONTH, selectDateArray[0]!!.date)

        val selectDate = Calendar.getInstance()
        selectDate.set(Calendar.YEAR, dateInfo.year)
        selectDate.set(Calendar.MONTH, dateInfo.month - 1)
        selectDate.set(Calendar.DAY_OF_MONTH, dateInfo.date)

        return startDate.before(selectDate)
    }

    /**
     * Copies the last confirmed range into the working selection, the labels and the CalendarView;
     * it runs after clear, so a slot left null keeps its placeholder text.
     */
    private fun restoreLastConfirmDate() {
        selectDateArray[0] = confirmDateArray[0]
        selectDateArray[1] = confirmDateArray[1]

        if (selectDateArray[0] != null) {
            setSelectTextStyle(contentView.findViewById(R.id.tv_start_date))
            contentView.findViewById<TextView>(R.id.tv_start_date)
                    .text = context.resources.getString(R.string.date_format, selectDateArray[0]!!.month,
                    selectDateArray[0]!!.date)

            contentView.findViewById<View>(R.id.center_line).setBackgroundColor(ContextCompat.getColor(context, R.color.color_accent))
        }
        if (selectDateArray[1] != null) {
            setSelectTextStyle(contentView.findViewById(R.id.tv_end_date))
            contentView.findViewById<TextView>(R.id.tv_end_date)
                    .text = context.resources.getString(R.string.date_format, selectDateArray[1]!!.month,
                    selectDateArray[1]!!.date)
        }

        updateButtonStatus()

        contentView.findViewById<CalendarView>(R.id.calendar_view).setSelectedDate(selectDateArray[0], selectDateArray[1])
    }

    /**
     * Placeholder look for an empty date label: restores the given string plus the default size,
     * color and background.
     */
    private fun setDefaultTextStyle(view: TextView, @StringRes strRes: Int) {
        view.text = context.resources.getString(strRes)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.medium_text_size))
        view.setTextColor(ContextCompat.getColor(context, R.color.gray_color_level_9))
        view.setBackgroundResource(R.drawable.bg_calendar_date_default)
    }

    /**
     * Selected look only; the text is left alone, so callers write the date themselves.
     */
    private fun setSelectTextStyle(view: TextView) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.normal_text_size))
        view.setTextColor(ContextCompat.getColor(context, R.color.blue_color_level_3))
        view.setBackgroundResource(R.drawable.bg_calendar_date_selected)
    }

    /**
     * Clear is enabled only with a full range, while confirm is disabled only when a start exists
     * without an end: no dates gives clear off and confirm on, a start only gives both off, and
     * both dates give both on.
     */
    private fun updateButtonStatus() {
        contentView.findViewById<TextView>(R.id.left_btn).isEnabled = selectDateArray[0] != null && selectDateArray[1] != null
        contentView.findViewById<TextView>(R.id.right_btn).isEnabled = selectDateArray[0] == null || selectDateArray[1] != null
    }

    /**
     * True only when the last confirm carried both dates; confirming an empty selection makes it
     * false.
     */
    fun isConfirmedDate() = confirmDateArray[0] != null && confirmDateArray[1] != null

    /**
     * Only this one-argument overload resets and restores; other show methods display whatever
     * state was left behind.
     */
    override fun showAsDropDown(anchor: View?) {
        clear()
        restoreLastConfirmDate()
        super.showAsDropDown(anchor)
    }

    interface SelectedDateListener {

        /**
         * Has an empty default body, so implementers only need to supply confirmed.
         */
        fun clear() {}

        fun confirmed(selects: Array<CalendarInfo?>)
    }
}
