/*
 * A bottom-anchored, full-width filter dialog that collects an upload state, one topic and a date
 * range, and passes them to OnFilterConfirmListener when confirm is pressed. Upload states come
 * from a tag flow layout, and each tag position is mapped to a numeric code. Dates come from a
 * CalendarList, whose callbacks update the start and end labels and the
 * selectDateStart/selectDateEnd fields. Topics are first laid out in a RecyclerView with
 * FlowLayoutManager to measure lines; when that layout ends, the RecyclerView is removed and the
 * topics are split across ViewPager pages. Each page is trimmed to what its layout reports
 * fitting, and the rest goes to a new page. All pages share the chosen topic id and index, and
 * updateTopicSelect tells every page about a new selection.
 */
package com.drasarex.inspection_module.ui.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drasarex.inspection_module.R;
import com.drasarex.inspection_module.bean.Topic;
import com.drasarex.inspection_module.ui.widget.flowlayout.FlowLayoutManager;
import com.drasarex.inspection_module.ui.widget.flowlayout.SpaceItemDecoration;
import com.drasarex.inspection_module.ui.widget.flowlayout.ViewPagerAdapter;
import com.drasarex.inspection_module.ui.widget.flowlayout.ViewPagerItemView;
import com.cysavan.publiclib.toast.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles clicks on its own confirm button, and is the topic-select callback given to FlowAdapter
 * and to each ViewPagerItemView.
 */
public class InspectionFilterDialog extends DialogFragment implements View.OnClickListener, FlowAdapter.OnTopicSelectListener {

    private static final String TAG = "InspectionFilterDialog";
    private ViewGroup mContentViewGroup;

    /**
     * uploadState is -1 or a code from the tag-position mapping, topicId is -1 when no topic is
     * chosen, and both dates are null unless a full range was picked.
     */
    public interface OnFilterConfirmListener {

        void onConfirm(int uploadState, long topicId, Date startDateTime, Date endDateTime);
    }

    private OnFilterConfirmListener mOnFilterConfirmListener;

    /**
     * The filter needs this constructor, since onCreateView reads topicList and statusList and
     * both are filled here.
     */
    public InspectionFilterDialog(List<Topic> topicList, OnFilterConfirmListener listener) {
        // The frameless style is set here, before any dialog exists, so it is in place when the
        // dialog is built.
        super();
        setStyle(STYLE_NO_FRAME, R.style.topic_dialog_style);
        // Order matters, because onCreateView maps tag positions to codes: position 0 (not
        // uploaded) gives 1, 1 (upload succeeded) gives 4, 2 (upload failed) gives 3 and 3
        // (uploading) gives 2.
        statusList.add("未上传");
        statusList.add("上传成功");
        statusList.add("上传失败");
        statusList.add("正在上传");
        this.topicList = topicList;
        this.mOnFilterConfirmListener = listener;
    }

    /**
     * Used by the fragment manager when it recreates this dialog. The recreated dialog has no
     * topics and no listener, so it closes itself in onStart.
     */
    public InspectionFilterDialog() {
        this(new ArrayList<>(), null);
    }


    /**
     * Holds one entry per ViewPager page, so that updateTopicSelect can push a topic selection to
     * every page.
     */
    private List<ViewPagerItemView> viewPagerItemViewList = new ArrayList<>();
    private CalendarList mCalendarList;
    private TextView mStartDate;
    private TextView mEndDate;
    private TextView mClearDate;
    private TextView mCurrentMonth;
    private TagFlowLayout mFlowLayout;
    /**
     * -1 means no upload state is chosen; otherwise it holds a code from getSelectStatus.
     */
    private int selectStatus = -1;
    /**
     * -1 means no topic; onTopicSelect sets it and clearAllFilters resets it.
     */
    private long mSelectTopicId = -1;
    /**
     * Index of the chosen topic, passed to each adapter and page so they can mark it;
     * clearAllFilters leaves it unchanged.
     */
    private long mSelectIndex = -1;
    private List<String> statusList = new ArrayList<>();
    private TagAdapter mTagAdapter;
    /**
     * Month-and-day format used for both date labels.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
    private RecyclerView mRecyclerView;
    private FlowAdapter mFlowAdapter;
    private List<Topic> topicList;
    private FlowLayoutManager mFlowLayoutManager;
    /**
     * One ShowItem per topic, in topicList order; each page shows a sublist of it.
     */
    public List<ShowItem> viewPagerItem;
    public ViewPagerAdapter viewPagerAdapter;
    private ViewPager mViewPager;
    private LinearLayout indicator;
    private ViewGroup mRecycleViewGroup;

    private List<ImageView> indicatorImgs;
    private List<ShowItem> showItems;
    /**
     * The last lineSize reported during the measuring layout, which InsLayoutListener.end uses to
     * count pages.
     */
    private int pageLine; // 行数
    /**
     * Page views given to ViewPagerAdapter; InsLayoutListener.end creates the list and getItems
     * appends to it, so getItems must run only after end.
     */
    private List<View> viewPagerItemViews;
    /**
     * Only showDateRange sets these, so both stay null until a full range has been picked.
     */
    private Date selectDateStart;
    private Date selectDateEnd;

    @Override
    public void onClick(View v) {
        // Only the confirm button is routed here; the close, reset and clear-date buttons have
        // their own handlers.
        int i = v.getId();
        if (i == R.id.inspect_filter_confirm) {
            // A start date with no end date leaves the end label on its placeholder (showStartDate
            // resets it), so confirm is refused with a prompt and the dialog stays open.
            if (!"开始日期".equals(mStartDate.getText().toString())
                    && "结束日期".equals(mEndDate.getText().toString())) {
                ToastUtils.show("请选择结束日期");
                return;
            }
            // Anything not chosen is sent as -1 or null.
            if (mOnFilterConfirmListener != null) {
                mOnFilterConfirmListener.onConfirm(
                        selectStatus,
                        mSelectTopicId,
                        selectDateStart,
                        selectDateEnd);
            }
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.inspect_filter_dialog, container, false);
        contentView.findViewById(R.id.inspect_filter_topic_filter_close).setOnClickListener(v -> onCloseClick(v));

        mCalendarList = contentView.findViewById(R.id.calendarList);

        mStartDate = contentView.findViewById(R.id.inspect_filter_start_date);
        mEndDate = contentView.findViewById(R.id.inspect_filter_end_date);
        mCalendarList = contentView.findViewById(R.id.calendarList);
        mClearDate = contentView.findViewById(R.id.inspect_filter_clear_date);
        mCurrentMonth = contentView.findViewById(R.id.inspect_filter_current_month);
        mFlowLayout = contentView.findViewById(R.id.inspect_filter_status_select_layout);
        indicator = contentView.findViewById(R.id.indicator);
        mViewPager = contentView.findViewById(R.id.view_pager);
        mRecyclerView = contentView.findViewById(R.id.data_content);
        mRecycleViewGroup = contentView.findViewById(R.id.fill_content);
        mContentViewGroup = contentView.findViewById(android.R.id.content);
        // Removes the title and pins the window to the bottom; onStart then stretches it to the
        // display width.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM;

        // Rebuilt from topicList on each view creation, so an empty list gives no topic chips.
        viewPagerItem = new ArrayList<>();
        for (Topic topic : topicList) {
            viewPagerItem.add(new ShowItem(topic.getName(), topic.getId()));
        }
        // This RecyclerView only measures lines; InsLayoutListener.end swaps it for the ViewPager.
        mRecyclerView.setLayoutManager(mFlowLayoutManager = new FlowLayoutManager());
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(dp2px(10)));
        initTopicSelect();
        // Selected status tags turn blue and unselected ones dark grey.
        mTagAdapter = new TagAdapter<String>(statusList) {

            @Override
            public void onSelected(int position, View view) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
            }

            @Override
            public void unSelected(int position, View view) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.black_333333));
            }

            @Override
            public View getView(FlowLayout parent, int position, String status) {
                TextView statusTextView = (TextView) inflater.inflate(R.layout.view_state_item, mFlowLayout, false);
                statusTextView.setText(status);
                return statusTextView;
            }
        };

        contentView.findViewById(R.id.inspect_filter_clear_all).setOnClickListener(v -> clearAllFilters(v));
        contentView.findViewById(R.id.inspect_filter_confirm).setOnClickListener(this);
        mFlowLayout.setAdapter(mTagAdapter);
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Uses the first element in the set's iteration order; an empty set, as when the
                // tag is deselected, resets the status to -1.
                if (selectPosSet.size() > 0 && statusList.size() > 0) {
                    int selectPos = new ArrayList<>(selectPosSet).get(0);
                    selectStatus = getSelectStatus(selectPos);
                } else {
                    selectStatus = -1;
                }
            }

            // Maps a tag position to an upload-state code, e.g. position 1 gives 4; any other
            // position gives -1.
            private int getSelectStatus(int selectPos) {
                switch (selectPos) {
                    case 0:
                        return 1;
                    case 1:
                        return 4;
                    case 2:
                        return 3;
                    case 3:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        // The first tap reports only a start date, and the second tap reports the full range
        // through setOnDateSelected.
        mCalendarList.setOnStartDateSelected(date -> showStartDate(date));
        mCalendarList.setOnScrollToMonthListener(dateStr -> setCurrentMonthText(dateStr));//跳转到指定月份
        mCalendarList.setOnDateSelected((startDate, endDate) ->//选择日期范围
                showDateRange(startDate, endDate));
        mClearDate.setOnClickListener(this::onClearDateClick);//清除日期
        return contentView;
    }

    /**
     * Builds the next page from all topics after maxItem, then narrows it once its layout reports
     * how many fit. With 20 topics and 8 on the first page, start is 8 and the page gets items
     * 8..19. If its layout reports 7, maxItem becomes 15, the page is trimmed to 8..14, and
     * getItems runs again for 15..19.
     */
    public void getItems() {
        // start is captured now because the listener grows maxItem before trimming to
        // subList(start, maxItem).
        start = maxItem;
        int size = viewPagerItem.size();
        showItems = viewPagerItem.subList(maxItem, size);
        ViewPagerItemView vpi = new ViewPagerItemView(getContext(), showItems, mSelectIndex, this);
        viewPagerItemViewList.add(vpi);
        viewPagerItemViews.add(vpi.getView());
        // The page is added to the adapter at once, before its own layout trims it.
        viewPagerAdapter.notifyDataSetChanged();
        vpi.setChildLayoutListener(new FlowLayoutManager.ChildLayoutListener() {
            @Override
            public void onLayout(int lineMaxItem, int lineSize) {
                maxItem += lineMaxItem;
                vpi.invalidate(viewPagerItem.subList(start, maxItem), (int) mSelectIndex, InspectionFilterDialog.this);
                if (maxItem <= viewPagerItem.size()) {
                    getItems();
                }
            }

            @Override
            public void end(int totalLine) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the window width to the display width and keeps the height from the window
        // attributes.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //调整dialog背景大小
        getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
        if (mOnFilterConfirmListener == null) {
            dismissAllowingStateLoss();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * 点击重置，清除所有的选中的条件
     */
    private void clearAllFilters(View view) {
        // 点击重置
        clearSelectDate();
        if (mTagAdapter != null) {
            mTagAdapter.setSelectedList(new HashSet<Integer>());
        }
        // Status and topic go back to -1, and updateTopicSelect repaints the pages with no topic
        // chosen; mSelectIndex is kept.
        selectStatus = -1;
        mSelectTopicId = -1;
        updateTopicSelect();
    }

    /**
     * 显示开始时间
     *
     * @param date
     */
    private void showStartDate(Date date) {
        // Handles the first tap of a range: the start is shown in blue and the end label returns
        // to its disabled placeholder. selectDateStart is not set here, so the check in onClick is
        // what blocks a half range.
        mStartDate.setText(simpleDateFormat.format(date));
        mStartDate.setTextColor(Color.parseColor("#4266F5"));
        mStartDate.setEnabled(true);
        mEndDate.setText("结束日期");
        mEndDate.setTextColor(Color.parseColor("#b4b6c0"));
        mEndDate.setEnabled(false);
    }

    /**
     * 日历跳转到指定月份
     *
     * @param currentDate
     */
    private void setCurrentMonthText(String currentDate) {
        mCurrentMonth.setText(currentDate);
    }

    /**
     * 选择日期范围
     *
     * @param startDate
     * @param endDate
     */
    private void showDateRange(Date startDate, Date endDate) {
        // Stores both ends for onClick and shows both labels in blue.
        selectDateStart = startDate;
        selectDateEnd = endDate;
        mStartDate.setText(simpleDateFormat.format(startDate));
        mStartDate.setTextColor(Color.parseColor("#4266F5"));
        mStartDate.setEnabled(true);
        mEndDate.setText(simpleDateFormat.format(endDate));
        mEndDate.setTextColor(Color.parseColor("#4266F5"));
        mEndDate.setEnabled(true);
    }

    /**
     * The page currently shown in the ViewPager, used to choose which indicator dot is
     * highlighted.
     */
    private int curIndex;

    /**
     * Creates the measuring adapter; like each page, FlowAdapter reports taps to onTopicSelect.
     */
    private void initTopicSelect() {
        mFlowAdapter = new FlowAdapter(getContext(), viewPagerItem, mSelectIndex, this);
        mRecyclerView.setAdapter(mFlowAdapter);
        mFlowLayoutManager.setChildLayoutListener(new InsLayoutListener());
    }

    /**
     * maxItem is the exclusive end index in viewPagerItem of the topics already placed on pages;
     * start is the first index of the page being built.
     */
    private int maxItem;
    private int start;

    /**
     * 清除时间选择页面
     */
    private void clearSelectDate() {
        // Clears the calendar highlight, drops both dates and restores both placeholder labels,
        // greyed and disabled.
        mCalendarList.clearSelectState();
        selectDateStart = null;
        selectDateEnd = null;
        mStartDate.setEnabled(false);
        mStartDate.setText("开始日期");
        mStartDate.setTextColor(Color.parseColor("#b4b6c0"));
        mEndDate.setEnabled(false);
        mEndDate.setText("结束日期");
        mEndDate.setTextColor(Color.parseColor("#b4b6c0"));
    }

    /**
     * 清除日期选择
     *
     * @param view
     */
    private void onClearDateClick(View view) {
        // Runs the same steps as clearSelectDate for the clear-date button only; status and topic
        // are untouched.
        mCalendarList.clearSelectState();
        selectDateStart = null;
        selectDateEnd = null;
        mStartDate.setEnabled(false);
        mStartDate.setText("开始日期");
        mStartDate.setTextColor(Color.parseColor("#b4b6c0"));
        mEndDate.setEnabled(false);
        mEndDate.setText("结束日期");
        mEndDate.setTextColor(Color.parseColor("#b4b6c0"));
    }

    @Override
    public void onTopicSelect(long index, long id) {
        // Stores both values: onClick sends the id, and pages built later mark the index.
        mSelectTopicId = id;
        mSelectIndex = index;
        updateTopicSelect();
    }

    private void updateTopicSelect() {
        // Posted to the main looper instead of run inline, so the pages repaint after the current
        // callback returns; null entries are skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < viewPagerItemViewList.size(); i++) {
                    if (viewPagerItemViewList.get(i) != null)
                        viewPagerItemViewList.get(i).notifyDataChange(mSelectTopicId);
                }
            }
        });
    }

    /**
     * Listens to the measuring layout: onLayout records the line count, and end turns the measured
     * topics into ViewPager pages.
     */
    public class InsLayoutListener implements FlowLayoutManager.ChildLayoutListener {

        @Override
        public void onLayout(int lineMaxItem, int lineSize) {
            pageLine = lineSize;
        }

        @Override
        public void end(int totalLine) {
            // The page count is ceil((totalLine - 1) / (pageLine + 1)). With pageLine 2 and
            // totalLine 8, zu is 3 and 7 % 3 is 1, so num is 7 / 3 + 1 = 3; totalLine 7 gives
            // exactly 2.
            int zu = pageLine + 1;
            int num = 0;
            if ((totalLine - 1) % zu == 0) {
                num = (totalLine - 1) / zu;
            } else {
                num = (totalLine - 1) / zu + 1;
            }
            // Reset before caculateIndicator, which reads curIndex to highlight the first dot.
            curIndex = 0;
            caculateIndicator(num);
            mFlowLayoutManager.removeAllViews();
            // Detaches the measuring RecyclerView; the first page starts with every topic and is
            // trimmed once its own layout reports lineMaxItem.
            mRecycleViewGroup.removeView(mRecyclerView);
            ViewPagerItemView vpi = new ViewPagerItemView(getContext(), viewPagerItem, mSelectIndex, InspectionFilterDialog.this);
            viewPagerItemViewList.add(vpi);
            // A fresh list for this pass, which getItems appends to later.
            viewPagerItemViews = new ArrayList<>();
            viewPagerItemViews.add(vpi.getView());
            vpi.setChildLayoutListener(new FlowLayoutManager.ChildLayoutListener() {
                @Override
                public void onLayout(int lineMaxItem, int lineSize) {
                    // lineMaxItem is how many topics fit on the first page; e.g. 8 keeps items
                    // 0..7 here, and getItems builds the next page from 8.
                    maxItem = lineMaxItem;
                    vpi.invalidate(viewPagerItem.subList(0, maxItem), mSelectIndex, InspectionFilterDialog.this);
                    getItems();
                }

                @Override
                public void end(int totalLine) {

                }
            });
            mViewPager.setAdapter(viewPagerAdapter = new ViewPagerAdapter(viewPagerItemViews));
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                // Highlights the dot whose index matches the selected page and resets all the
                // others.
                @Override
                public void onPageSelected(int i) {
                    curIndex = i;
                    for (int j = 0; j < indicatorImgs.size(); j++) {
                        if (curIndex == j) {
                            indicatorImgs.get(j).setImageResource(R.drawable.indicator_select);
                        } else {
                            indicatorImgs.get(j).setImageResource(R.drawable.indicator_normal);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Adds num dot images to the indicator row, highlighting the one at curIndex, and replaces
     * indicatorImgs with the new dots so onPageSelected can recolour them; the padding is raw
     * pixels.
     */
    private void caculateIndicator(int num) {
        indicatorImgs = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(getContext());
            //默认选中第一项
            if (curIndex == i) {
                imageView.setImageResource(R.drawable.indicator_select);
            } else {
                imageView.setImageResource(R.drawable.indicator_normal);
            }
            imageView.setPadding(8, 8, 8, 8);

            indicator.addView(imageView);
            indicator.requestFocus();
            indicatorImgs.add(imageView);
        }
    }

    /**
     * Converts dp to pixels using the display density and truncates; e.g. 10 dp at density 3 gives
     * 30, which spaces the topic chips.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
