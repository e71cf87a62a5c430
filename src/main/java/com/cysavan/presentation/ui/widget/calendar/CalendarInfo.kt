/*
 * Holds one calendar cell's year, 1-based month, day and week value.
 */
package com.cysavan.presentation.ui.widget.calendar

data class CalendarInfo(val year: Int, val month: Int, val date: Int, val week: Int)
