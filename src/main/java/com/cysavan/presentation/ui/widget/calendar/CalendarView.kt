/*
 * Shows a vertically scrolling grid of days, month by month, that grows in both directions as the
 * user scrolls. The view inflates its layout and wires a seven-column GridLayoutManager,
 * CalendarAdapter and a month-header CalendarItemDecoration. It then fills the adapter's dataArray
 * with six months, starting at the current one. handleCalendar turns one month into padded grid
 * cells, and addAfterMonth and addBeforeMonth reuse it to append or prepend six months when the
 * visible window comes within 70 cells of either end. Selection state lives on the adapter, and
 * taps are forwarded to onDateSelectListener.
 */
package com.cysavan.presentation.ui.widget.calendar

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.calendar.CalendarItemDecoration.ItemDecorationListener
import com.cysavan.presentation.ui.widget.calendar.CalendarItemDecoration.ShowType
import com.cysavan.publiclib.utils.DensityUtil
import java.util.Calendar
import kotlinx.android.synthetic.main.view_calendar.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CalendarView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    companion object {
        private const val TAG = "CalendarView"
    }

    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Created on first use; initRecycler is the first step in init that touches it.
     */
    private val adapter: CalendarAdapter by lazy {
        CalendarAdapter(context)
    }

    private lateinit var itemDecoration: RecyclerView.ItemDecoration
    /**
     * Keeps the scroll callback from starting another load while one is running, including the
     * delayed prepend.
     */
    private var isLoadingDate = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The listener is a field, so it checks that initRecycler has already assigned the
            // layout manager.
            if (this@CalendarView::gridLayoutManager.isInitialized && !isLoadingDate) {
                val firstShowPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition()
                val endPosition =
                    gridLayoutManager.findLastCompletelyVisibleItemPosition()
                // 70 cells is ten grid rows; with 250 cells, the last visible position reaching
                // 180 triggers an append. The end is checked first, so a list short enough to meet
                // both conditions only appends.
                if (endPosition >= adapter.dataArray.size - 70) {
                    isLoadingDate = true
                    addAfterMonth()
                    isLoadingDate = false
                } else if (firstShowPosition <= 70) {
                    // 延迟100ms后添加前6个月
                    CoroutineScope(Job() + Dispatchers.Main).launch {
                        isLoadingDate = true
                        // Once the coroutine starts, the flag stays set through the 100 ms wait,
                        // so scroll events in that time don't queue another prepend.
                        delay(100)
                        addBeforeMonth()
                        isLoadingDate = false
                    }
                }
            }
        }
    }

    init {
        initView()
        initRecycler()
        initListener()
        initData()
    }

    /**
     * 添加后6个月
     */
    private fun addAfterMonth() {
        val tempList = mutableListOf<CalendarInfo>()
        val calendar = Calendar.getInstance()
        // Day 1 keeps the later MONTH set from rolling into the next month when today's day is
        // past the target month's length, such as day 31 set into a 30-day month.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val lastInfo = adapter.dataArray.lastOrNull()
        if (lastInfo != null) {
            calendar.set(Calendar.YEAR, lastInfo.year)
            // CalendarInfo months are 1-based, while Calendar.MONTH is 0-based.
            calendar.set(Calendar.MONTH, lastInfo.month - 1)
        }
        // Each pass steps one month past the last stored month. With an empty list, it starts at
        // the month after the current one.
        for (i in 0..5) {
            calendar.add(Calendar.MONTH, 1)
            handleCalendar(calendar, tempList)
        }
        // With 100 cells, lastIndex is 99 and insertion starts at 100. With an empty list, -1
        // becomes 0.
        val startInsertPosition = adapter.dataArray.lastIndex
        adapter.dataArray.addAll(tempList)
        // Deferred with post because this runs inside onScrolled, and RecyclerView objects to
        // adapter notifications made during a scroll callback.
        calendar_recycler.post {
            adapter.notifyItemRangeInserted(startInsertPosition + 1, tempList.size)
        }
    }

    /**
     * 添加前6个月
     */
    private fun addBeforeMonth() {
        val tempList = mutableListOf<CalendarInfo>()
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val firstInfo = adapter.dataArray.firstOrNull()
        for (i in 6 downTo 1) {
            // The calendar is reset to the first stored month on every pass because add is
            // relative. Counting i down from 6 yields months in order: for a first month of 3, it
            // produces 9, 10, 11 and 12 of the prior year, then 1 and 2.
            if (firstInfo != null) {
                calendar.set(Calendar.YEAR, firstInfo.year)
                calendar.set(Calendar.MONTH, firstInfo.month - 1)
            }
            calendar.add(Calendar.MONTH, -i)
            handleCalendar(calendar, tempList)
        }
        adapter.dataArray.addAll(0, tempList)
        adapter.notifyItemRangeInserted(0, tempList.size)
        // Rebinds the 60 cells right after the inserted block, which were the list's first cells
        // before the insert.
        adapter.notifyItemRangeChanged(tempList.size, 60)
    }

    private fun handleCalendar(
        calendar: Calendar,
        tempList: MutableList<CalendarInfo>
    ) {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        // From its use here, index 0 is the 1-based week column of day 1, and index 1 is the
        // number of days in the month.
        val monthLastDay = getMonthLastDay(year, month)
        // Blank cells use day 0 and week 0, and keep the month's year and month so the decoration
        // groups them with it.
        for (dd in 1 until monthLastDay[0]) {
            val calendarInfo = CalendarInfo(year, month, 0, 0)
            tempList.add(calendarInfo)
        }
        for (dd in 1..monthLastDay[1]) {
            val calendarInfo =
                CalendarInfo(
                    year, month, dd,
                    (dd - 2 + monthLastDay[0]) % 7 + 1
                )
            tempList.add(calendarInfo)
        }
        val lastOrNull = tempList.lastOrNull()
        if (lastOrNull != null) {
            // Pads the last row out to column 7, giving two blanks in the example above. When the
            // last day is already at 7, the range is empty. This makes each month a multiple of
            // seven cells, so every month starts on a new row.
            for (jj in (lastOrNull.week + 1)..7) {
                val lastCalendarInfo = CalendarInfo(year, month, 0, 0)
                tempList.add(lastCalendarInfo)
            }
        }
    }

    private fun initData() {
        val tempList = mutableListOf<CalendarInfo>()
        val calendar = Calendar.getInstance()
        // Stepping back one month and then forward six times covers the current month through five
        // months ahead.
        calendar.add(Calendar.MONTH, -1)
        for (i in 0..5) {
            calendar.add(Calendar.MONTH, 1)
            handleCalendar(calendar, tempList)
        }
        adapter.dataArray.addAll(tempList)
        adapter.notifyDataSetChanged()
    }

    private fun initDecoration() {
        val builder = CalendarItemDecoration.Builder(object : ItemDecorationListener {
            override fun getGroupName(position: Int): String {
                // Positions past the end get an empty group name.
                return if (position >= adapter.itemCount) {
                    ""
                } else
                    "${adapter.dataArray[position].year}年${adapter.dataArray[position].month}月"
            }

            override fun getLeftText(position: Int): String {
                return "${adapter.dataArray[position].year}年${adapter.dataArray[position].month}月"
            }

            // Returns true for positions outside the span from the first partly visible item to
            // the last fully visible item.
            override fun isDefaultTextColor(position: Int): Boolean {
                val firstShowPosition = gridLayoutManager.findFirstVisibleItemPosition()
                val lastShowPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition()
                return firstShowPosition > position || lastShowPosition < position
            }
        })
        builder
            .setGroupColor(ContextCompat.getColor(context, R.color.calendar_bg))
            .setGroupHeight(DensityUtil.dp2px(context, 46f))
            .setDividerColor(ContextCompat.getColor(context, R.color.calendar_bg))
            .setDividerHeight(DensityUtil.dp2px(context, 7f))
            .setLastLineBottom(DensityUtil.dp2px(context, 4f))
            .setLeftTextColor(ContextCompat.getColor(context, R.color.black_color))
            .setLeftTextSize(DensityUtil.sp2px(context, 16f).toFloat())
            .setLeftTextPadding(DensityUtil.dp2px(context, 16f).toFloat())
            .setShowType(ShowType.LEFT)
        itemDecoration = builder.itemDecoration
    }

    private fun initListener() {
        // The callback fires whenever a first selection exists, with or without a second. With no
        // first selection, nothing is sent.
        adapter.setItemSelectListener { _, calendarInfo ->
            val firstSelectInfo = adapter.firstSelectInfo
            val secondSelectInfo = adapter.secondSelectInfo
            if (firstSelectInfo != null && secondSelectInfo != null) {
                onDateSelectListener?.invoke(calendarInfo)
            } else if (adapter.firstSelectInfo != null) {
                onDateSelectListener?.invoke(calendarInfo)
            }
        }
        calendar_recycler.addOnScrollListener(scrollListener)
    }

    private fun initRecycler() {
        // Seven columns, one per week column of CalendarInfo.week.
        gridLayoutManager = GridLayoutManager(context, 7)
        calendar_recycler.adapter = adapter
        calendar_recycler.layoutManager = gridLayoutManager
        // Built before addItemDecoration reads the lateinit itemDecoration.
        initDecoration()
        calendar_recycler.addItemDecoration(itemDecoration)
    }

    private fun initView() {
        // Must run before the other init steps, because calendar_recycler is looked up in this
        // inflated layout.
        inflate(context, R.layout.view_calendar, this)
    }

    fun clearSelected() {
        adapter.clearSelect()
    }

    var onDateSelectListener: ((CalendarInfo) -> Unit)? = null

    /**
     * 设置已选择
     * @param startDate CalendarInfo
     * @param endDate CalendarInfo?
     */
    fun setSelectedDate(startDate: CalendarInfo?, endDate: CalendarInfo?) {
        // Writes both range ends straight onto the adapter's selection fields.
        adapter.firstSelectInfo = startDate
        adapter.secondSelectInfo = endDate
    }
}
