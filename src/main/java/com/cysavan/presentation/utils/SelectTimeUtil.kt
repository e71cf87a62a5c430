/*
 * Shows a popup date-time picker anchored under a given view and reports the chosen moment as a
 * Unix-seconds string. initPopWindow builds and shows the popup, derives the earliest allowed time
 * and the first selected time from earlier choices, and wires the picker and buttons; it must run
 * before getPopWindow, because the popup field is lateinit. The picker's change listener keeps
 * mSelectTime current, and the confirm button passes it to the listener set through
 * setClickSelectTimeListener, if there is one. Times come in and go out as whole seconds in
 * strings and are handled in milliseconds inside.
 */
package com.cysavan.presentation.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.pickerview.DateTimePickerView
import com.cysavan.presentation.ui.widget.smartpopupwindow.SmartPopupWindow
import com.cysavan.publiclib.utils.DeviceUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

open class SelectTimeUtil(private val mContext: Context, private val line_bottom: View) {

    private lateinit var popupWindow: SmartPopupWindow
    private lateinit var startCalendar: Calendar
    private lateinit var selectCalendar: Calendar
    /**
     * Milliseconds; the earliest moment the picker allows, computed only in the end-time branch of
     * initPopWindow.
     */
    private var startTime: Long = 0
    private var newSelectTime: Long = 0
    /**
     * Latest chosen time as a Unix-seconds string; this is what the confirm button reports.
     */
    private var mSelectTime = ""
    private var clickSelectTimeListener: ClickSelectTimeListener? = null

    fun getPopWindow(): SmartPopupWindow {
        return popupWindow
    }

    /**
     * selectTime and selectStartTime are either empty or Unix-seconds strings; a non-empty,
     * non-numeric value makes toLong throw NumberFormatException. End-time rules keep both bounds
     * at least 15 minutes past now or past the start time, while start-time rules begin at now.
     */
    fun initPopWindow(selectTime: String, selectStartTime: String, isSelectEndTime: Boolean) {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_select_time, null, false)
        val datePickerView = inflate.findViewById<DateTimePickerView>(R.id.datePickerView)
        val img_cancle = inflate.findViewById<ImageButton>(R.id.img_cancle)
        val tv_sure = inflate.findViewById<TextView>(R.id.tv_sure)
        popupWindow = SmartPopupWindow.Builder
            .build(inflate)
            .setAlpha(0.5f)
            .createPopupWindow()
        // Matches the anchor's width; measuredWidth stays 0 until the anchor has been measured.
        popupWindow.width = line_bottom.measuredWidth
        if (DeviceUtil.isTabletDevice(mContext)) {
            popupWindow.height = DeviceUtil.dip2px(600f)
        } else {
            popupWindow.height = DeviceUtil.dip2px(300f)
        }
        popupWindow.showAtAnchorView(line_bottom, 3, 0, true)

        if (isSelectEndTime) {//显示的是结束时间
            if (selectTime == "") {//没选过时间
                if (selectStartTime == "") {//没选开始时间
                    // 15 * 60 * 1000 is 900000 ms, so the earliest end time is 15 minutes from
                    // now, and that time is also preselected.
                    startTime = System.currentTimeMillis() + 15 * 60 * 1000
                    newSelectTime = startTime
                } else {//选过开始时间
                    if (System.currentTimeMillis() > selectStartTime.toLong() * 1000) {//当前系统时间比之前选好的开始时间大，使用新的系统时间作为开始时间
                        startTime = System.currentTimeMillis() + 15 * 60 * 1000
                    } else {//当前系统时间比开始时间小，那么使用选好的开始时间
                        // Example: selectStartTime "1700000000" gives 1700000000000 + 900000 =
                        // 1700000900000 ms.
                        startTime = (selectStartTime.toLong() * 1000) + 15 * 60 * 1000
                    }
                    newSelectTime = startTime
                }
                startCalendar = timeStampToCalendar(startTime)
                selectCalendar = timeStampToCalendar(newSelectTime)
            } else {//之前选过结束时间
                if (selectStartTime == "") {//之前没有选过开始时间
                    startTime = System.currentTimeMillis() + 15 * 60 * 1000
                    if (System.currentTimeMillis() > selectTime.toLong() * 1000) {//当前系统时间比之前选的结束时间大
                        newSelectTime = System.currentTimeMillis() + 15 * 60 * 1000
                    } else {//当前系统时间比结束时间小，那么使用选好的结束时间
                        newSelectTime = (selectTime.toLong() * 1000)
                    }
                    startCalendar = timeStampToCalendar(startTime)
                    selectCalendar = timeStampToCalendar(newSelectTime)
                } else {//选过开始时间，那么再选一次结束时间
                    startTime = if (selectStartTime.toLong() * 1000 > System.currentTimeMillis()) {
                        selectStartTime.toLong() * 1000 + 15 * 60 * 1000
                    } else {
                        System.currentTimeMillis() + 15 * 60 * 1000
                    }
                    // Keeps the earlier end time only if it is still more than 15 minutes ahead of
                    // now; otherwise it resets to now plus 15 minutes.
                    newSelectTime = if (selectTime.toLong() * 1000 > System.currentTimeMillis() + 15 * 60 * 1000) {
                        (selectTime.toLong() * 1000)
                    } else {
                        System.currentTimeMillis() + 15 * 60 * 1000
                    }
                    startCalendar = timeStampToCalendar(startTime)
                    selectCalendar = timeStampToCalendar(newSelectTime)
                }
            }
        } else {//显示的是开始时间
            val calendar = Calendar.getInstance()
            // Any moment from now on may be picked as a start time.
            startCalendar = calendar
            if (selectTime == "") {//没选过时间
                selectCalendar = Calendar.getInstance()
            } else {//已经选过
                // A start time in the past is replaced by now, so the picker never preselects a
                // time before its start date.
                if (System.currentTimeMillis() > selectTime.toLong() * 1000) {//当前系统时间比之前选好的开始时间大，使用新的系统时间作为开始时间
                    newSelectTime = System.currentTimeMillis()
                } else {//当前系统时间比开始时间小，那么使用选好的开始时间
                    newSelectTime = selectTime.toLong() * 1000
                }
                selectCalendar = timeStampToCalendar(newSelectTime)
            }
        }

        datePickerView.setStartDate(startCalendar)//设置开始时间
        datePickerView.selectedDate = selectCalendar//设置选中时间
        // Seeds mSelectTime, so confirming without moving the picker still reports the preselected
        // moment.
        mSelectTime = calendarToTimeStamp(datePickerView.selectedDate)
        datePickerView.endDate = GregorianCalendar(2050, 1, 31, 24, 0)//设置结束时间

        datePickerView.setOnSelectedDateChangedListener {
            mSelectTime = calendarToTimeStamp(it)
        }

        img_cancle.setOnClickListener {
            popupWindow.dismiss()
        }
        tv_sure.setOnClickListener {
            // The popup is not dismissed here; without a registered listener the click does
            // nothing.
            clickSelectTimeListener?.selectTime(mSelectTime)
        }
    }

    interface ClickSelectTimeListener {
        fun selectTime(selectTime: String)
    }

    fun setClickSelectTimeListener(clickSelectTimeListener: ClickSelectTimeListener) {
        this.clickSelectTimeListener = clickSelectTimeListener
    }

    private fun timeStampToCalendar(timeStamp: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeStamp
        return calendar
    }

    /**
     * Sets the seconds field of the passed Calendar itself to zero, then drops milliseconds
     * through integer division, e.g. 12:30:45.500 yields the seconds value of 12:30:00.
     */
    private fun calendarToTimeStamp(calendar: Calendar): String {
        calendar.set(Calendar.SECOND, 0)
        return (calendar.timeInMillis / 1000).toString()
    }

    /**
     * Formats a Unix-seconds string in the default time zone, e.g. "0" gives 1970-01-01 00:00 when
     * the zone is UTC.
     */
    fun timeStamp2String(seconds: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.format(Date(seconds.toLong() * 1000))
    }
}
