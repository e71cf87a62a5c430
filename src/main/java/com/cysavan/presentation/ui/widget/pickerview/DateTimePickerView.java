/*
 * Shows five wheels, built in the order year, month, day, hour, minute, and keeps one selected
 * Calendar between a start and an end bound. Each wheel change rebuilds the selection from all
 * five wheels; each setter and wheel change ends in sync, which clamps the selection into the
 * bounds and narrows each wheel so that only the months, days, hours and minutes at an edge of the
 * range are limited. The listener hears a copy after wheel changes but not after the setters.
 */
package com.cysavan.presentation.ui.widget.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Picks a date and time, to the minute, between a start and an end date: year, month, day, hour
 * and minute wheels; a choice outside the range is moved back into it.
 */
public class DateTimePickerView extends LinearLayout {

    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(Calendar date);
    }

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    /**
     * The start defaults to the moment of creation and the end to ten years later; the setters
     * keep the end from falling before the start.
     */
    private Calendar mStartDate = Calendar.getInstance();
    private Calendar mEndDate;
    private Calendar mSelectedDate = Calendar.getInstance();
    private OnSelectedDateChangedListener mListener;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mEndDate = (Calendar) mStartDate.clone();
        mEndDate.add(Calendar.YEAR, 10);
        mYear = addPicker();
        mMonth = addPicker();
        mDay = addPicker();
        mHour = addPicker();
        mMinute = addPicker();
        // The default selection is read just after the start, so it lies at or after it and sync
        // leaves it in place.
        sync();
    }

    private NumberPicker addPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocks focus on the wheel's inner text box, so values change by scrolling rather than
        // typing.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        // Zero width with weight 1 gives each wheel an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    private void onWheelChanged() {
        Calendar c = Calendar.getInstance();
        // Clearing first leaves the milliseconds at zero; the seconds are zeroed by the set below.
        c.clear();
        // Day 1 fixes the chosen month first, so its length can be read before the day is set.
        c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        // Caps the day at the month's length: day 31 with the month moved to February of a
        // non-leap year becomes 28, instead of Calendar rolling over into March.
        int day = Math.min(mDay.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(mYear.getValue(), mMonth.getValue() - 1, day, mHour.getValue(), mMinute.getValue(), 0);
        mSelectedDate = c;
        // sync may move the selection back into the bounds and resets every wheel's range before
        // the listener is told.
        sync();
        if (mListener != null) mListener.onSelectedDateChanged((Calendar) mSelectedDate.clone());
    }

    /** Clamps the selection into the range and sets each wheel's range and value from it */
    private void sync() {
        if (mSelectedDate.before(mStartDate)) mSelectedDate = (Calendar) mStartDate.clone();
        if (mSelectedDate.after(mEndDate)) mSelectedDate = (Calendar) mEndDate.clone();
        Calendar s = mSelectedDate;
        // Each flag says the selection shares this field and every larger one with the bound; for
        // example with start 2024-03-15 10:30 and selection 2024-03-20, startYear and startMonth
        // are true and startDay false, so days run from 15 and hours from 0.
        boolean startYear = s.get(Calendar.YEAR) == mStartDate.get(Calendar.YEAR);
        boolean endYear = s.get(Calendar.YEAR) == mEndDate.get(Calendar.YEAR);
        boolean startMonth = startYear && s.get(Calendar.MONTH) == mStartDate.get(Calendar.MONTH);
        boolean endMonth = endYear && s.get(Calendar.MONTH) == mEndDate.get(Calendar.MONTH);
        boolean startDay = startMonth && s.get(Calendar.DAY_OF_MONTH) == mStartDate.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && s.get(Calendar.DAY_OF_MONTH) == mEndDate.get(Calendar.DAY_OF_MONTH);
        boolean startHour = startDay && s.get(Calendar.HOUR_OF_DAY) == mStartDate.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && s.get(Calendar.HOUR_OF_DAY) == mEndDate.get(Calendar.HOUR_OF_DAY);
        setRange(mYear, mStartDate.get(Calendar.YEAR), mEndDate.get(Calendar.YEAR), s.get(Calendar.YEAR));
        // Calendar months count from 0, the wheel shows 1 to 12.
        setRange(mMonth, startYear ? mStartDate.get(Calendar.MONTH) + 1 : 1,
                endYear ? mEndDate.get(Calendar.MONTH) + 1 : 12, s.get(Calendar.MONTH) + 1);
        // The day wheel ends at the end day in the end month, otherwise at the length of the
        // selected month.
        setRange(mDay, startMonth ? mStartDate.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? mEndDate.get(Calendar.DAY_OF_MONTH) : s.getActualMaximum(Calendar.DAY_OF_MONTH),
                s.get(Calendar.DAY_OF_MONTH));
        setRange(mHour, startDay ? mStartDate.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? mEndDate.get(Calendar.HOUR_OF_DAY) : 23, s.get(Calendar.HOUR_OF_DAY));
        setRange(mMinute, startHour ? mStartDate.get(Calendar.MINUTE) : 0,
                endHour ? mEndDate.get(Calendar.MINUTE) : 59, s.get(Calendar.MINUTE));
    }

    /**
     * The minimum is set to the smaller of the two bounds, and the value is clamped into min..max
     * before it is set.
     */
    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(Math.min(min, max));
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    public void setStartDate(Calendar startDate) {
        // Stores a copy so later changes to the caller's Calendar do not move the bound; an end
        // earlier than the new start is raised to it.
        mStartDate = (Calendar) startDate.clone();
        if (mEndDate.before(mStartDate)) mEndDate = (Calendar) mStartDate.clone();
        sync();
    }

    public Calendar getEndDate() {
        // Returns the stored Calendar itself, not a copy.
        return mEndDate;
    }

    public void setEndDate(Calendar endDate) {
        mEndDate = (Calendar) endDate.clone();
        if (mEndDate.before(mStartDate)) mEndDate = (Calendar) mStartDate.clone();
        sync();
    }

    public Calendar getSelectedDate() {
        // Returns a copy, so a caller cannot move the selection past sync.
        return (Calendar) mSelectedDate.clone();
    }

    public void setSelectedDate(Calendar selectedDate) {
        mSelectedDate = (Calendar) selectedDate.clone();
        // Clamps and redraws through sync but does not call the listener.
        sync();
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener listener) {
        mListener = listener;
    }
}
