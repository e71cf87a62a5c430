/*
 * Binds a grid of CalendarInfo cells to CalendarItemView rows and lets the user pick a date range
 * with taps. The first tap fills firstSelectInfo and the second fills secondSelectInfo; a third
 * tap clears both and starts over. Each setter mirrors its CalendarInfo into a Calendar, which
 * onBindViewHolder compares against every cell to choose a start, end, middle, single-day, today
 * or normal style. While only the first date is picked, cells outside about a month around it are
 * disabled. Callers fill dataArray and refresh the adapter themselves.
 */
package com.cysavan.presentation.ui.widget.calendar

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar

class CalendarAdapter(private val context: Context) : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {
    /**
     * Cells in display order, with 1-based months; a date of 0 marks an empty cell that gets no
     * text and no click handling.
     */
    val dataArray: MutableList<CalendarInfo> = arrayListOf()

    /**
     * 当前日期，用于标记今天
     */
    private val defaultCalendar: Calendar

    /**
     * 第一个被选中的日期
     */
    private var firstSelect: Calendar? = null

    /**
     * 第二个被选中的日期
     */
    private var secondSelect: Calendar? = null

    /**
     * Setting this rebuilds firstSelect and, when the value is non-null, refreshes every row.
     */
    var firstSelectInfo: CalendarInfo? = null
        set(value) {
            field = value
            setFirstSelect()
        }
    /**
     * Setting this rebuilds secondSelect but does not refresh rows, so a caller must call
     * notifyDataSetChanged after it, as the click handler does.
     */
    var secondSelectInfo: CalendarInfo? = null
        set(value) {
            field = value
            setSecondSelect()
        }
    private var itemSelectListener: ((index: Int, date: CalendarInfo) -> Unit)? = null

    init {
        // Taken once when the adapter is built, so the today mark does not move if the screen
        // stays open past midnight.
        defaultCalendar = Calendar.getInstance()
    }

    private fun setFirstSelect() {
        firstSelect = null
        firstSelectInfo?.let {
            //先设置日历到所选日期
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = it.year
            // Calendar months run 0 to 11 while CalendarInfo months run 1 to 12, so March (3)
            // becomes 2; the hour and minute stay at the moment of this call.
            calendar[Calendar.MONTH] = it.month - 1
            calendar[Calendar.DATE] = it.date
            firstSelect = calendar
            notifyDataSetChanged()
        }
    }

    private fun setSecondSelect() {
        secondSelect = null
        secondSelectInfo?.let {
            //先设置日历到所选日期
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = it.year
            calendar[Calendar.MONTH] = it.month - 1
            calendar[Calendar.DATE] = it.date
            secondSelect = calendar
        }
    }

    fun clearSelect() {
        // Returns early when nothing is selected, which avoids a needless full refresh.
        if (firstSelectInfo == null && secondSelectInfo == null) return
        firstSelectInfo = null
        secondSelectInfo = null
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataArray.size

    fun setItemSelectListener(listener: (index: Int, date: CalendarInfo) -> Unit) {
        itemSelectListener = listener
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        val info = dataArray[position]
        //当前日期
        val date = info.date
        //自定义的日历Item
        val itemView = holder.itemView as CalendarItemView
        // Empty cells also drop any click listener left on a recycled view, so they cannot be
        // picked.
        if (date == 0) {
            //该Item为空日期
            itemView.dateText = ""
            itemView.dateStyle = CalendarItemView.DateStyle.NORMAL
            itemView.setOnClickListener(null)
            return
        }
        itemView.dateText = date.toString() //Item设置文本

        // The handler captures this bind's position and info, and that position is what gets
        // passed to the listener.
        itemView.setOnClickListener(object : View.OnClickListener {   //Item设置点击监听
            override fun onClick(clickedView: View) {
                when {
                    null == firstSelectInfo -> {
                        firstSelectInfo = info
                        itemSelectListener
                            ?.invoke(position, info)
                    }
                    null == secondSelectInfo -> {
                        secondSelectInfo = info
                        // Needed because the secondSelectInfo setter does not refresh rows itself.
                        notifyDataSetChanged()
                        itemSelectListener
                            ?.invoke(position, info)
                    }
                    else -> {
                        // clearSelect refreshes the rows, and the new first pick then refreshes
                        // them again through its setter.
                        clearSelect()
                        firstSelectInfo = info
                        itemSelectListener
                            ?.invoke(position, info)
                    }
                }
            }
        })

        //当前项的样式由3个条件决定
        //1：如果本项等于第一个选中日期
        //2：如果本项等于第二个选中日期
        //3：如果本项处于两个选中日期之间
        val year = info.year
        val month = info.month
        val dateCalendar = Calendar.getInstance()
        dateCalendar[Calendar.YEAR] = year
        dateCalendar[Calendar.MONTH] = month - 1
        dateCalendar[Calendar.DATE] = date
        // Branches are tried top to bottom and the first match wins, so a cell inside the range
        // takes a range style even when it is today.
        when {
            dateCalendar isSameDay firstSelect && null == secondSelect ->
                itemView.dateStyle = CalendarItemView.DateStyle.FIRST_CHECK //为第一个选中日期，且第二个日期还未选择
            dateCalendar isSameDay firstSelect && dateCalendar isSameDay secondSelect ->
                itemView.dateStyle = CalendarItemView.DateStyle.CHECK_ONE_DAY //两个选中日期为同一天
            dateCalendar isSameDay firstSelect && null != secondSelect && secondSelect!!.after(firstSelect) ->
                itemView.dateStyle = CalendarItemView.DateStyle.CHECK_START //第一个选中日期早于第二个，作为开始
            dateCalendar isSameDay secondSelect && null != firstSelect && secondSelect!!.before(firstSelect) ->
                itemView.dateStyle = CalendarItemView.DateStyle.CHECK_START //第二个选中日期早于第一个，作为开始
            dateCalendar isSameDay firstSelect && null != firstSelect && secondSelect!!.before(firstSelect) ->
                itemView.dateStyle = CalendarItemView.DateStyle.CHECK_END //第一个选中日期晚于第二个，作为结束
            dateCalendar isSameDay secondSelect && null != secondSelect && secondSelect!!.after(firstSelect) ->
                itemView.dateStyle = CalendarItemView.DateStyle.CHECK_END //第二个选中日期晚于第一个，作为结束
            // Calendar.after and before return false for a null argument, so no cell is styled as
            // middle until both dates are set; the two halves cover either pick order.
            dateCalendar.after(firstSelect) && dateCalendar.before(secondSelect) || dateCalendar.after(secondSelect) && dateCalendar.before(firstSelect) ->
                itemView.dateStyle = CalendarItemView.DateStyle.CHECK_CENTER //处于两个选中日期之间
            // Compares year, month and day fields rather than instants, because the two calendars
            // carry different times of day.
            defaultCalendar[Calendar.YEAR] == year && defaultCalendar[Calendar.MONTH] == month - 1 && defaultCalendar[Calendar.DATE] == date ->
                itemView.dateStyle = CalendarItemView.DateStyle.TODAY //今天
            else ->
                itemView.dateStyle = CalendarItemView.DateStyle.NORMAL //普通日期
        }
        //第一次选中日期！=null   第二次选中日期==null
        if (null != firstSelect && null == secondSelect) {
            //仅允许选择第一个选中日期前后一个月内的日期
            val before = firstSelect!!.clone() as Calendar
            // For a first pick of 15 March, before becomes 15 February and after becomes 16 April,
            // and a cell is enabled only when it falls strictly between those two instants.
            before.add(Calendar.MONTH, -1)
            val after = firstSelect!!.clone() as Calendar
            after.add(Calendar.MONTH, 1)
            after.add(Calendar.DATE, 1)
            itemView.isEnabled = dateCalendar.after(before) && dateCalendar.before(after)
        } else {
            // Outside the half-picked state, every cell stays selectable, including once both
            // dates are set.
            itemView.isEnabled = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val calendarItemView = CalendarItemView(context)
        // Each row is a fixed 32 dp tall, converted to pixels, and fills the width given by the
        // parent.
        val itemHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 32f, context.resources
                .displayMetrics
        )
            .toInt()

        calendarItemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            itemHeight
        )
        return CalendarViewHolder(calendarItemView)
    }

    class CalendarViewHolder(v: View) : RecyclerView.ViewHolder(v)

    companion object {
        private const val TAG = "CalendarAdapter"
    }
}
