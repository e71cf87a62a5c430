/*
 * Holds one cell of a calendar list: itemType tells a day from a month header, itemState gives the
 * cell's selection state, and date, day and weekDay describe a day. A new cell is a normal day
 * with an empty day string until its setters run.
 */
package com.drasarex.inspection_module.ui.widget;

import android.text.format.DateUtils;

import java.util.Date;

/**
 * A cell of CalendarList: a month header or a day; a day with an empty day string is a blank.
 */
public class DateBean {
    public static final int item_type_day = 1;
    public static final int item_type_month = 2;

    public static final int ITEM_STATE_NORMAL = 0;
    public static final int ITEM_STATE_BEGIN_DATE = 1;
    public static final int ITEM_STATE_END_DATE = 2;
    public static final int ITEM_STATE_START_END_DATE = 3;
    public static final int ITEM_STATE_SELECTED = 4;

    /**
     * date and monthStr are package-private, so classes in this package can set them directly.
     */
    Date date;
    private String day = "";
    private int weekDay;
    String monthStr;
    private int itemType = item_type_day;
    private int itemState = ITEM_STATE_NORMAL;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * @return Calendar.DAY_OF_WEEK, 1 is Sunday
     */
    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemState() {
        return itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public boolean isToday() {
        // False when no date is set, otherwise compared with the device's current day.
        return date != null && DateUtils.isToday(date.getTime());
    }
}
