/*
 * Shows a scrollable month-by-month calendar in a seven-column RecyclerView grid and lets the user
 * pick a date range by tapping a start day and then an end day. At construction, init fills the
 * adapter's shared data list with month headers, day cells and blank padding cells built by
 * days(), then scrolls to the newest month. Taps go from the adapter's click callback through
 * handleItemClick to onClick, which moves startDate and endDate through a small state machine,
 * sets each DateBean's item state and rebinds the whole list. onBindViewHolder turns those states
 * into highlight backgrounds, while a scroll listener tracks the month at the top of the grid and
 * tells an outside listener when it changes.
 */
package com.drasarex.inspection_module.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasarex.inspection_module.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CalendarList extends FrameLayout {
    private static final String TAG = "CalendarList";

    /**
     * Range ends as references to beans inside adapter.data, so indexOf can find them and == can
     * compare them; endDate is null while a range is half chosen and equals startDate for a
     * one-day range.
     */
    private DateBean startDate;
    private DateBean endDate;

    public OnDateSelected onDateSelected;

    public OnScrollToMonthListener onScrollToMonthListener;

    public OnStartDateSelected onStartDateSelected;

    /**
     * True once a start is picked and no end has been chosen yet; onClick forwards it to the
     * adapter, which uses it to decide whether the start cell draws its right-hand band.
     */
    private boolean needSelectEndDate = false;

    /**
     * Month string last sent to onScrollToMonthListener; it starts empty, so the first scroll
     * callback always counts as a change.
     */
    private String lastMonth = "";

    /**
     * Uses the same year-month pattern as days() and the adapter, because showMonth, the headers'
     * text and monthStr are compared as plain strings.
     */
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月");

    public CalendarList(Context context) {
        super(context);
        init(context);
    }

    public CalendarList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RecyclerView recyclerView;

    public CalendarAdapter adapter;

    /**
     * Padding cells carry only the month string and no day text, so onClick and setState skip
     * them, while the scroll listener can still report the right month when one sits at the top of
     * the grid.
     */
    private void addDatePlaceholder(List<DateBean> list, int count, String monthStr) {
        for (int i = 0; i < count; i++) {
            DateBean placeholder = new DateBean();
            placeholder.setMonthStr(monthStr);
            list.add(placeholder);
        }
    }

    private void init(Context context) {
        // Inflated without attaching and then added by hand, so the findViewById call below finds
        // the RecyclerView inside this view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_calendar, this, false);
        this.addView(view);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new CalendarAdapter(simpleDateFormat.format(new Date()));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
        // Month headers take all seven spans, so each header fills its own row, and every other
        // item takes one column of a Sunday-first week.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads adapter.data by adapter position, so the list must only change together
                // with the adapter's notify calls or this lookup can go out of range.
                int itemType = adapter.data.get(position).getItemType();
                if (DateBean.item_type_month == itemType) return 7;

                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // The data is filled after setAdapter but before the first layout pass, so the first
        // layout already sees all months.
        adapter.data.addAll(days("", ""));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first laid-out child is the topmost visible cell, and its bean's monthStr
                // names the month being shown, even when that cell is a padding cell.
                View view = recyclerView.getChildAt(0);
                String text = adapter.data.get(recyclerView.getChildAdapterPosition(view)).monthStr;
                // showMonth is updated on every scroll callback, but the list is only rebound when
                // the month changes and a listener is set, so header visibility follows that
                // refresh.
                adapter.setShowMonth(text);

                if (!lastMonth.equals(text)) {
                    lastMonth = text;

                    if (onScrollToMonthListener != null) {
                        onScrollToMonthListener.scrollToMonth(text);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // days() ends with the current month, so scrolling to the last entry opens the calendar on
        // today's month.
        recyclerView.scrollToPosition(adapter.data.size() - 1);
        // Routes taps from the adapter into this view's range-selection logic.
        adapter.setOnRecyclerviewItemClick((view1, position) -> handleItemClick(view1, position));
    }

    // Builds month headers and day cells (padded to full weeks) from five months ago through the current month.
    private List<DateBean> days(String begin, String end) {
        // Example: for current month M the outer loop runs six times, for M-5 through M, and adds
        // one header bean plus that month's padded week rows each time.
        List<DateBean> list = new ArrayList<>();

        try {
            Calendar calBegCal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月");

            Date dBegDate = new Date();
            calBegCal.setTime(dBegDate);
            calBegCal.add(Calendar.MONTH, -5);

            Date dBegDate2 = new Date(calBegCal.getTimeInMillis());
            // Formatting and then parsing with a date-only pattern drops the time of day, so
            // dEndDate is today at midnight and every day cell below is also at midnight.
            Date dEndDate = format.parse(format.format(dBegDate));

            calBegCal.setTime(format.parse(format.format(dBegDate2)));

            // Moves the walk to the first of the start month; the outer loop then compares each
            // month's first day with today, so the current month is always included.
            calBegCal.set(Calendar.DAY_OF_MONTH, 1);

            Calendar calEndCal = Calendar.getInstance();
            while (calBegCal.getTimeInMillis() <= dEndDate.getTime()) {
                DateBean monthH = new DateBean();
                monthH.setDate(calBegCal.getTime());
                monthH.setMonthStr(simpleDateFormat.format(monthH.getDate()));
                monthH.setItemType(DateBean.item_type_month);
                list.add(monthH);

                // calEndCal is set to the first of the month, moved forward one month and back one
                // day to give the month's last day (for example 31 for a 31-day month).
                calEndCal.setTime(calBegCal.getTime());
                calEndCal.set(Calendar.DAY_OF_MONTH, 1);

                dBegDate = calBegCal.getTime();
                calEndCal.add(Calendar.MONTH, 1);
                calEndCal.add(Calendar.DAY_OF_MONTH, -1);
                Date dMonthEnd = calEndCal.getTime();
                // cdar is the same Calendar object as calEndCal, not a copy, so resetting it to
                // day 1 reuses the instance after dMonthEnd has been taken from it.
                Calendar cdar = calEndCal;
                cdar.set(Calendar.DAY_OF_MONTH, 1);
                while (cdar.getTimeInMillis() <= dMonthEnd.getTime()) {
                    // On the 1st, blank cells are added for the weekdays before it in a
                    // Sunday-first row: a month that starts on Wednesday gets 3 blanks, so the 1st
                    // lands in column four; a Sunday start needs none.
                    if (cdar.get(Calendar.DAY_OF_MONTH) == 1) {
                        switch (cdar.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.MONDAY:
                                addDatePlaceholder(list, 1, monthH.getMonthStr());
                                break;
                            case Calendar.TUESDAY:
                                addDatePlaceholder(list, 2, monthH.getMonthStr());
                                break;
                            case Calendar.WEDNESDAY:
                                addDatePlaceholder(list, 3, monthH.getMonthStr());
                                break;
                            case Calendar.THURSDAY:
                                addDatePlaceholder(list, 4, monthH.getMonthStr());
                                break;
                            case Calendar.FRIDAY:
                                addDatePlaceholder(list, 5, monthH.getMonthStr());
                                break;
                            case Calendar.SATURDAY:
                                addDatePlaceholder(list, 6, monthH.getMonthStr());
                                break;
                        }
                    }
                    DateBean today = new DateBean();
                    today.setDate(cdar.getTime());
                    // The day number is stored as text; a non-empty day is what marks a real,
                    // tappable day as opposed to padding.
                    today.setDay(cdar.get(Calendar.DAY_OF_MONTH) + "");
                    today.setWeekDay(cdar.get(Calendar.DAY_OF_WEEK));
                    today.setMonthStr(monthH.getMonthStr());
                    list.add(today);
                    // The exact millisecond match works because both times share the midnight time
                    // of day set above.
                    if (cdar.getTimeInMillis() == dMonthEnd.getTime()) {
                        // After the last day, the row is filled up to Saturday: a month ending on
                        // Thursday gets 2 blanks and one ending on Sunday gets 6; Saturday needs
                        // none, so the next header starts a new row.
                        switch (cdar.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.SUNDAY:
                                addDatePlaceholder(list, 6, monthH.getMonthStr());
                                break;
                            case Calendar.MONDAY:
                                addDatePlaceholder(list, 5, monthH.getMonthStr());
                                break;
                            case Calendar.TUESDAY:
                                addDatePlaceholder(list, 4, monthH.getMonthStr());
                                break;
                            case Calendar.WEDNESDAY:
                                addDatePlaceholder(list, 3, monthH.getMonthStr());
                                break;
                            case Calendar.THURSDAY:
                                addDatePlaceholder(list, 2, monthH.getMonthStr());
                                break;
                            case Calendar.FRIDAY:
                                addDatePlaceholder(list, 1, monthH.getMonthStr());
                                break;
                        }
                    }
                    cdar.add(Calendar.DAY_OF_MONTH, 1);
                }
                // calBegCal still holds the first of the month, so adding one month moves it to
                // the first of the next month.
                calBegCal.add(Calendar.MONTH, 1);
            }
        } catch (Exception e) {

        }
        // If an exception stops the build, whatever months were already added are returned as they
        // are.
        return list;
    }

    /**
     * Maps a Calendar day-of-week number given as text, where "1" is Sunday and "7" is Saturday,
     * to a single Chinese character; any other string comes back unchanged.
     */
    private String getWeekStr(String weekNo) {
        if ("1".equals(weekNo)) {
            weekNo = "天";
        } else if ("2".equals(weekNo)) {
            weekNo = "一";
        } else if ("3".equals(weekNo)) {
            weekNo = "二";
        } else if ("4".equals(weekNo)) {
            weekNo = "三";
        } else if ("5".equals(weekNo)) {
            weekNo = "四";
        } else if ("6".equals(weekNo)) {
            weekNo = "五";
        } else if ("7".equals(weekNo)) {
            weekNo = "六";
        }
        return weekNo;
    }

    /**
     * Renders the shared data list as two kinds of rows, month headers and day cells, and draws
     * each day's selection look from its bean's item state.
     */
    public static class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Owned and changed by CalendarList: days() fills it and the selection code changes item
         * states in place before asking for a rebind.
         */
        public ArrayList<DateBean> data = new ArrayList<>();

        private boolean needSelectEnd;

        /**
         * Month string whose header is drawn invisible; the enclosing view updates it while
         * scrolling.
         */
        private String showMonth;

        private OnRecyclerviewItemClick onRecyclerviewItemClick;

        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月");

        public OnRecyclerviewItemClick getOnRecyclerviewItemClick() {
            return onRecyclerviewItemClick;
        }

        public void setOnRecyclerviewItemClick(OnRecyclerviewItemClick onRecyclerviewItemClick) {
            this.onRecyclerviewItemClick = onRecyclerviewItemClick;
        }

        public String getShowMonth() {
            return showMonth;
        }

        public void setShowMonth(String showMonth) {
            this.showMonth = showMonth;
        }

        public interface OnRecyclerviewItemClick {
            void onItemClick(View view, int position);
        }

        public CalendarAdapter(String monthStr) {
            this.showMonth = monthStr;
        }

        public void needSelectEndDate(boolean needSelectEnd) {
            this.needSelectEnd = needSelectEnd;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position).getItemType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Click listeners are attached once per holder and read getLayoutPosition at tap time,
            // so a recycled holder reports the cell it currently shows.
            if (viewType == DateBean.item_type_day) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);

                DayViewHolder dayViewHolder = new DayViewHolder(view);
                dayViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRecyclerviewItemClick != null) {
                            onRecyclerviewItemClick.onItemClick(v, dayViewHolder.getLayoutPosition());
                        }
                    }
                });

                return dayViewHolder;
            } else if (viewType == DateBean.item_type_month) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month, parent, false);

                MonthViewHolder monthViewHolder = new MonthViewHolder(view);
                monthViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRecyclerviewItemClick != null) {
                            onRecyclerviewItemClick.onItemClick(v, monthViewHolder.getLayoutPosition());
                        }
                    }
                });
                return monthViewHolder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MonthViewHolder) {
                // A header keeps its layout space but is drawn INVISIBLE when its month matches
                // showMonth, so only the other months' headers show text.
                if (!TextUtils.equals(dateFormat.format(data.get(position).date), showMonth)) {
                    ((MonthViewHolder) holder).tv_month.setText(dateFormat.format(data.get(position).date));
                    ((MonthViewHolder) holder).tv_month.setVisibility(View.VISIBLE);
                } else {
                    ((MonthViewHolder) holder).tv_month.setVisibility(View.INVISIBLE);
                }
            } else {
                ((DayViewHolder) holder).tv_day.setText(data.get(position).getDay());
                DateBean item = data.get(position);
                // Today's date gets the accent text color; each state branch below sets the text
                // color again, because holders are recycled and keep whatever they showed before.
                if (item.isToday()) {
                    ((DayViewHolder) holder).tv_day.setTextColor(Color.parseColor("#4266F5"));
                } else {
                    ((DayViewHolder) holder).tv_day.setTextColor(Color.parseColor("#333333"));
                }
                ((DayViewHolder) holder).tv_day.setBackgroundColor(0);
                // A one-day range (start equal to end) gets the single-day drawable and no side
                // bands.
                if (DateBean.ITEM_STATE_START_END_DATE == item.getItemState()) {
                    ((DayViewHolder) holder).tv_day.setBackgroundResource(R.drawable.icon_select_only_day);
                    ((DayViewHolder) holder).tv_day.setTextColor(Color.WHITE);
                    ((DayViewHolder) holder).tv_day_left.setBackgroundColor(0);
                    ((DayViewHolder) holder).tv_day_right.setBackgroundColor(0);
                } else if (item.getItemState() == DateBean.ITEM_STATE_BEGIN_DATE
                        || item.getItemState() == DateBean.ITEM_STATE_END_DATE) {
                    ((DayViewHolder) holder).tv_day.setBackgroundResource(R.drawable.calendar_bg_round_blue);
                    ((DayViewHolder) holder).tv_day.setTextColor(Color.WHITE);

                    // The start cell draws a band on its right toward the rest of the range only
                    // after the end has been chosen; while an end is still awaited, no side bands
                    // are drawn.
                    if (item.getItemState() == DateBean.ITEM_STATE_BEGIN_DATE) {
                        if (!needSelectEnd) {
                            ((DayViewHolder) holder).tv_day_left.setBackgroundColor(0);
                            ((DayViewHolder) holder).tv_day_right.setBackgroundColor(Color.parseColor("#e3e6fb"));
                        }
                    } else if (item.getItemState() == DateBean.ITEM_STATE_END_DATE) {
                        ((DayViewHolder) holder).tv_day_left.setBackgroundColor(Color.parseColor("#e3e6fb"));
                        ((DayViewHolder) holder).tv_day_right.setBackgroundColor(0);
                    } else {
                        ((DayViewHolder) holder).tv_day_left.setBackgroundColor(0);
                        ((DayViewHolder) holder).tv_day_right.setBackgroundColor(0);
                    }
                } else if (item.getItemState() == DateBean.ITEM_STATE_SELECTED) {
                    // Days inside the range keep normal text colors but sit on a light band.
                    if (item.isToday()) {
                        ((DayViewHolder) holder).tv_day.setTextColor(Color.parseColor("#4266F5"));
                    } else {
                        ((DayViewHolder) holder).tv_day.setTextColor(Color.parseColor("#333333"));
                    }

                    // weekDay uses Calendar numbering, so 1 is Sunday (first column) and 7 is
                    // Saturday (last column); the band is rounded at those row edges so each
                    // week's band looks capped.
                    if (item.getWeekDay() == 1) {
                        ((DayViewHolder) holder).tv_day_layout.setBackgroundResource(R.drawable.calendar_bg_left_round_blue);
                    }else if (item.getWeekDay() == 7) {
                        ((DayViewHolder) holder).tv_day_layout.setBackgroundResource(R.drawable.calendar_bg_right_round_blue);
                    }else {
                        ((DayViewHolder) holder).tv_day_layout.setBackgroundColor(Color.parseColor("#e3e6fb"));
                    }
                    ((DayViewHolder) holder).tv_day_left.setBackgroundColor(0);
                    ((DayViewHolder) holder).tv_day_right.setBackgroundColor(0);
                } else {
                    ((DayViewHolder) holder).itemView.setBackgroundColor(0);
                    ((DayViewHolder) holder).tv_day_layout.setBackgroundColor(0);
                    ((DayViewHolder) holder).tv_day_left.setBackgroundColor(0);
                    ((DayViewHolder) holder).tv_day_right.setBackgroundColor(0);
                    if (item.isToday()) {
                        ((DayViewHolder) holder).tv_day.setTextColor(Color.parseColor("#4266F5"));
                    } else {
                        ((DayViewHolder) holder).tv_day.setTextColor(Color.parseColor("#333333"));
                    }
                }
            }
        }

        /**
         * Holds the day text plus the left and right half-bands and the enclosing layout that
         * onBindViewHolder paints.
         */
        public class DayViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_day;
            public TextView tv_day_left;
            public TextView tv_day_right;
            public LinearLayout tv_day_layout;

            public DayViewHolder(@NonNull View view) {
                super(view);
                tv_day = view.findViewById(R.id.tv_day);
                tv_day_left = view.findViewById(R.id.tv_day_left);
                tv_day_right = view.findViewById(R.id.tv_day_right);
                tv_day_layout = view.findViewById(R.id.tv_day_layout);
            }
        }

        public class MonthViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_month;

            public MonthViewHolder(@NonNull View view) {
                super(view);
                tv_month = view.findViewById(R.id.tv_month);
            }
        }
    }

    /**
     * Turns an adapter position into its bean; header and padding taps reach onClick too, which
     * ignores them.
     */
    private void handleItemClick(View view1, int position) {
        onClick(adapter.data.get(position));
    }

    /**
     * Resets every entry from the start index to the end index, inclusive, to normal, headers and
     * padding in between included, or only the start cell when no end is set; both beans must
     * still be in adapter.data.
     */
    private void clearState() {
        if (endDate != null && startDate != null) {
            int start = adapter.data.indexOf(startDate);
            int end = adapter.data.indexOf(endDate);
            for (int i = start; i <= end; i++) {
                adapter.data.get(i).setItemState(DateBean.ITEM_STATE_NORMAL);
            }
        } else if (startDate != null) {
            int start = adapter.data.indexOf(startDate);
            adapter.data.get(start).setItemState(DateBean.ITEM_STATE_NORMAL);
        }
    }

    /**
     * Three cases: with no start the tap sets the start; with a start but no end it chooses the
     * end, moves the start back or makes a one-day range; with a full range it begins a new range.
     */
    private void onClick(DateBean item) {
        if (item.getItemType() == DateBean.item_type_month) return;

        // Padding cells have no day text, so taps on them do nothing.
        if (TextUtils.isEmpty(item.getDay())) return;

        if (startDate == null) {
            startDate = item;
            needSelectEndDate = true;

            if (onStartDateSelected != null) {
                onStartDateSelected.selected(item.getDate());
            }

            item.setItemState(DateBean.ITEM_STATE_BEGIN_DATE);
        } else if (endDate == null) {

            // Tapping the start day again closes a one-day range, and onDateSelected receives the
            // same date twice.
            if (startDate == item) {
                needSelectEndDate = false;
                endDate = startDate;
                endDate.setItemState(DateBean.ITEM_STATE_START_END_DATE);

                if (onDateSelected != null) {
                    onDateSelected.selected(startDate.getDate(), endDate.getDate());
                }
            } else if (item.getDate().getTime() < startDate.getDate().getTime()) {
                startDate.setItemState(DateBean.ITEM_STATE_NORMAL);
                startDate = item;
                needSelectEndDate = true;

                item.setItemState(DateBean.ITEM_STATE_BEGIN_DATE);

                if (onStartDateSelected != null) {
                    onStartDateSelected.selected(startDate.getDate());
                }
            } else {
                endDate = item;
                item.setItemState(DateBean.ITEM_STATE_END_DATE);

                // Must run after endDate is set, since setState marks only while both ends are
                // non-null.
                setState();

                needSelectEndDate = false;

                if (onDateSelected != null) {
                    onDateSelected.selected(startDate.getDate(), endDate.getDate());
                }
            }
        } else if (startDate != null && endDate != null) {
            // clearState runs before the new start is set, because it resets everything from the
            // old start to the old end, which can include the tapped cell.
            clearState();

            startDate.setItemState(DateBean.ITEM_STATE_NORMAL);
            startDate = item;
            item.setItemState(DateBean.ITEM_STATE_BEGIN_DATE);

            if (onStartDateSelected != null) {
                onStartDateSelected.selected(startDate.getDate());
            }
            needSelectEndDate = true;
            // If the tapped cell was the old end, it now holds the new start, so it keeps its
            // begin state.
            if (endDate != item) {
                endDate.setItemState(DateBean.ITEM_STATE_NORMAL);
            }
            endDate = null;
        }
        // The adapter reads its own copy of this flag during binding, so it is passed on before
        // the full rebind.
        adapter.needSelectEndDate(needSelectEndDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the real days strictly between the two ends as selected, so the end cells keep their
     * own states: with start at index 10 and end at 14, indices 11, 12 and 13 are marked, and
     * headers and padding among them are skipped because their day text is empty.
     */
    private void setState() {
        if (endDate != null && startDate != null) {
            int start = adapter.data.indexOf(startDate);
            int end = adapter.data.indexOf(endDate);
            for (int i = start + 1; i < end; i++) {
                DateBean bean = adapter.data.get(i);
                if (!TextUtils.isEmpty(bean.getDay())) {
                    bean.setItemState(DateBean.ITEM_STATE_SELECTED);
                }
            }
        }
    }

    /**
     * Resets the cell states over the current range and rebinds; startDate and endDate are left as
     * they are.
     */
    public void clearSelectState() {
        clearState();
        adapter.notifyDataSetChanged();
    }

    public void setOnDateSelected(OnDateSelected onDateSelected) {
        this.onDateSelected = onDateSelected;
    }

    /**
     * Called when a range is complete, with start first; the dates are equal for a one-day range.
     */
    public interface OnDateSelected {
        void selected(Date startDate, Date endDate);
    }

    /**
     * Receives the month string, in the year-month pattern, of the cell now at the top of the
     * grid.
     */
    public interface OnScrollToMonthListener {
        void scrollToMonth(String monthStr);
    }

    public void setOnScrollToMonthListener(OnScrollToMonthListener onScrollToMonthListener) {
        this.onScrollToMonthListener = onScrollToMonthListener;
    }

    /**
     * Called each time a new start day is picked, including when a tap moves the start earlier.
     */
    public interface OnStartDateSelected {
        void selected(Date startDate);
    }

    public void setOnStartDateSelected(OnStartDateSelected onStartDateSelected) {
        this.onStartDateSelected = onStartDateSelected;
    }
}
