/*
 * Date helpers for the calendar: month layout info from java.util.Calendar, a day-level
 * comparison, and running a block only when every argument is non-null.
 */
package com.cysavan.presentation.ui.widget.calendar

import java.util.Calendar

// 获取该月信息: IntArray[0]:该月第一天是星期几,IntArray[1]:最后一天的文本
fun getMonthLastDay(year: Int, month: Int): IntArray {
    val intArray = IntArray(2)
    val calendarLastDay = Calendar.getInstance()
    calendarLastDay.set(Calendar.YEAR, year)
    // month is taken as 1-based here, while Calendar.MONTH is 0-based.
    calendarLastDay.set(Calendar.MONTH, month - 1)
    calendarLastDay.set(Calendar.DAY_OF_MONTH, 1)
    intArray[0] = calendarLastDay.get(Calendar.DAY_OF_WEEK)
    // roll wraps within the month without changing it, so going back one day from day 1 lands on
    // the last day, for example 30 for April.
    calendarLastDay.roll(Calendar.DAY_OF_MONTH, -1)// 获取该月最后一天
    intArray[1] = calendarLastDay.get(Calendar.DAY_OF_MONTH)// 最后一天的文本
    return intArray
}

// 判断是否是同一天:年月日是否相同
infix fun Calendar.isSameDay(cal: Calendar?): Boolean =
    (cal != null
            && this.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
            && this.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
            && this.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH))


// 可空的约束
inline fun <R> nonNull(vararg args: Any?, block: () -> R) {
    if (args.all { it != null }) {
        block()
    }
}
