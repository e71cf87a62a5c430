/*
 * Shows a paged list of inspection records with pull-to-refresh, load-more and a filter dialog.
 * Refresh, filter, load-more and share-status changes all call viewModel.queryInspectionList. Each
 * result arrives in the inspectionQueryLiveData observer, which replaces mInspectRecords after a
 * refresh or appends to it after a load-more, then updates the adapter. The stored filter fields
 * are reused by load-more and by the share-status re-query. Topics are fetched on the first filter
 * click, and their arrival opens the dialog. Upload progress and network events arrive through
 * EventBus between onStart and onStop.
 */
package com.drasarex.inspection_module.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.drasarex.inspection_module.R;
import com.drasarex.inspection_module.bean.EventBusProgress;
import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.bean.InspectRecordShare;
import com.drasarex.inspection_module.bean.NetworkChangeEvent;
import com.drasarex.inspection_module.bean.Topic;
import com.drasarex.inspection_module.databinding.ActivityVideoRecordBinding;
import com.drasarex.inspection_module.model.InspectVM;
import com.drasarex.inspection_module.ui.adapter.InspectAdapter;
import com.drasarex.inspection_module.ui.widget.EmptyRecyclerView;
import com.drasarex.inspection_module.ui.widget.InspectionFilterDialog;
import com.drasarex.inspection_module.utils.RecordUtil;
import com.drasarex.inspection_module.utils.TimeUtil;
import com.cysavan.publiclib.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InspectionListActivity extends BaseVMActivity<ActivityVideoRecordBinding, InspectVM> implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private TextView mEmptyView;
    private EmptyRecyclerView mRecycleView;
    private BGARefreshLayout mRefreshLayout;
    private List<Topic> mTopicList = new ArrayList<>();
    /**
     * -1 and the empty strings in the next lines mean "no filter"; a manual refresh puts all four
     * back to these values.
     */
    private long mSelectedTopicId = -1L;
    private int mSelectedUploadStatus = -1;
    private String mSelectedStartTime = "";
    private String mSelectedEndTime = "";
    private InspectAdapter mAdapter;
    /**
     * 1-based page number; it is raised before each load-more request and reset to 1 on refresh,
     * filter and share-status change.
     */
    private int mCurrentPage = 1;
    /**
     * Set to false once a page comes back null or with fewer than 20 records, after which
     * load-more refuses to start.
     */
    private boolean hasMoreData = true;
    /**
     * Tells the result observer whether the incoming page is appended (true) or replaces the list
     * (false).
     */
    private boolean isLoadingMore = false;
    private ImageView mBackView;
    /**
     * Holds all pages loaded so far, and the same list object is handed to the adapter.
     */
    private List<InspectRecord> mInspectRecords = new ArrayList<>();
    /**
     * Ensures the "uploadRecordId" extra is read only for the first result that reaches the
     * observer.
     */
    private boolean isFirst = true;

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onFilterClick(View view) {
        if (mTopicList == null || mTopicList.size() == 0) {
            // With no topics loaded yet, the dialog is not shown now; the topListLiveData observer
            // opens it once topics arrive.
            viewModel.getInspectionTopic();
        } else {
            showFilterDialog();
        }
    }

    private void applyFilter(int uploadStatus, long topicId, Date startTime, Date endTime) {
        // Status 2 is filtered locally from the records already loaded, with no query. The stored
        // filter fields and page number stay as they were, so a later load-more uses the previous
        // filters. Example: 30 loaded records with 4 at status 2 show those 4, while
        // mInspectRecords keeps all 30.
        if (2 == uploadStatus) {
            //本地筛选上传状态为2的记录
            List<InspectRecord> localInspectRecords = new ArrayList<>();
            for (InspectRecord record : mInspectRecords) {
                if (record.getUploadStatus() == 2) {
                    localInspectRecords.add(record);
                }
            }

            mAdapter.setRecordList(localInspectRecords);
            mAdapter.notifyDataSetChanged();
        } else {
            // A null date becomes an empty string, matching the "no filter" default.
            String stime = startTime == null ? "" : TimeUtil.getFormatDate(startTime.getTime());
            String etime = endTime == null ? "" : TimeUtil.getFormatDate(endTime.getTime());
            mSelectedTopicId = topicId;
            mSelectedUploadStatus = uploadStatus;
            mSelectedStartTime = stime;
            mSelectedEndTime = etime;
            // Restarts from page 1 with the new filters stored, so later load-more requests reuse
            // them.
            mCurrentPage = 1;
            hasMoreData = true;
            viewModel.queryInspectionList(mCurrentPage, topicId, uploadStatus, stime, etime);

        }
    }

    private void initRefreshLayout(BGARefreshLayout mRefreshLayout) {
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        //设置下拉刷新和上拉加载更多的风格
        //设置上拉加载更多显示的文字
        refreshViewHolder.setLoadingMoreText(getResources().getString(R.string.loading));
        //设置整个加载更多控件的背景颜色资源id
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.color_43e247);
        refreshViewHolder.setLoadingMoreText(getResources().getString(R.string.loading));
        //设置整个加载更多控件的背景drawable资源id
        refreshViewHolder.setLoadMoreBackgroundDrawableRes(R.drawable.brvah_sample_footer_loading);

        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_blue_e3e6fb);
        refreshViewHolder.setRefreshViewBackgroundDrawableRes(R.drawable.brvah_sample_footer_loading);
    }

    /**
     * 跳转到巡检列表页面
     */
    public static void openInspectListActivity(Context context, long recordId) {
        Intent intent = new Intent(context, InspectionListActivity.class);
        // Read once, by the first query result, and passed to the adapter when it is created.
        intent.putExtra("uploadRecordId", recordId);
        context.startActivity(intent);
    }

    private void showFilterDialog() {
        // The dialog's callback routes the chosen status, topic and date range into applyFilter.
        new InspectionFilterDialog(mTopicList, (uploadStatus, topicId, startTime, endTime) -> applyFilter(uploadStatus, topicId, startTime, endTime)).show(getSupportFragmentManager(), null);
    }


    @Override
    public Class<InspectVM> getViewModelClass() {
        return InspectVM.class;
    }

    @Override
    public void initData() {
        super.initData();
        // Starting the refresh calls onBGARefreshLayoutBeginRefreshing through the delegate, and
        // that sends the first query. This needs mRefreshLayout to have been found and its
        // delegate set in initView.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void initView() {
        super.initView();
        mRecycleView = findViewById(R.id.inspect_list_recycler_view);
        mBackView = findViewById(R.id.inspect_list_back);

        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mBackView.setOnClickListener(view -> onBackClick(view));

        mEmptyView = findViewById(R.id.empty_iv);
        mRefreshLayout = findViewById(R.id.inspect_list_refresh);
        findViewById(R.id.inspect_list_filter).setOnClickListener(view -> onFilterClick(view));

        mRecycleView.setEmptyView(mEmptyView);

        // Sets this activity as the delegate, so the refresh and load-more gestures reach the two
        // BGARefreshLayout callbacks below.
        initRefreshLayout(mRefreshLayout);
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();

        viewModel.topListLiveData.observe(this, new Observer<List<Topic>>() {
            @Override
            public void onChanged(List<Topic> topics) {
                // A null list is replaced by an empty one, and the dialog opens on every emission,
                // even when no topics came back.
                mTopicList = topics == null ? new ArrayList<>() : topics;
                showFilterDialog();
            }
        });

        viewModel.inspectionQueryLiveData.observe(this, new Observer<List<InspectRecord>>() {
            @Override
            public void onChanged(List<InspectRecord> inspectRecords) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result stops both loading indicators and disables further paging,
                        // while keeping the records already shown.
                        if (inspectRecords == null) {
                            isLoadingMore = false;
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                            hasMoreData = false;
                            return;
                        }
                        // 20 is treated as the page size. For example, pages of 20, 20 and 7 stop
                        // paging after the third, while a final full page of 20 leads to one more
                        // request that returns fewer.
                        if (inspectRecords.size() < 20) {
                            hasMoreData = false;
                        }

                        // A load-more result is appended; a refresh, filter or share-status result
                        // clears the old records first.
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            mRefreshLayout.endLoadingMore();
                        } else {
                            mRefreshLayout.endRefreshing();
                            mInspectRecords.clear();
                        }

                        mInspectRecords.addAll(inspectRecords);
                        // Stays -1 for every result after the first.
                        long recordId = -1;
                        if(isFirst){
                            recordId = getIntent().getLongExtra("uploadRecordId",-1);
                            isFirst = false;
                        }

                        // The adapter is created from the first non-null result, so the record id
                        // from the intent reaches it only at creation.
                        if (mAdapter == null) {
                            mAdapter = new InspectAdapter(InspectionListActivity.this, mInspectRecords,recordId, viewModel);
                            mRecycleView.setAdapter(mAdapter);
                        } else {
                            // The same list object is passed back after it has been changed in
                            // place.
                            mAdapter.setRecordList(mInspectRecords);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        viewModel.appShareData.observe(this, new Observer<InspectRecordShare>() {
            @Override
            public void onChanged(InspectRecordShare inspectRecordShare) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The share text is copied as plain text under the label "RecordShare", then a
                // toast confirms the copy.
                ClipData myClip = ClipData.newPlainText("RecordShare", inspectRecordShare.getShareInfo());
                cmb.setPrimaryClip(myClip);

                ToastUtils.show(getResources().getString(R.string.copy_success));
            }
        });

        viewModel.appShareStatusData.observe(this, new Observer<InspectRecordShare>() {
            @Override
            public void onChanged(InspectRecordShare inspectRecordShare) {
                // A null share status does nothing; any other value reloads page 1 below.
                if (inspectRecordShare == null) {
                    return;
                }

                // Re-runs the query from page 1 with the current filters so the changed share
                // status is shown.
                mCurrentPage = 1;
                hasMoreData = true;
                isLoadingMore = false;
                viewModel.queryInspectionList(mCurrentPage, mSelectedTopicId, mSelectedUploadStatus, mSelectedStartTime, mSelectedEndTime);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A manual refresh clears the topic, status and date filters and restarts paging from page 1.
        mCurrentPage = 1;
        mSelectedTopicId = -1;
        mSelectedUploadStatus = -1;
        mSelectedStartTime = "";
        mSelectedEndTime = "";
        hasMoreData = true;
        isLoadingMore = false;
        // Uses the two-argument overload. The filters were just reset, so this request carries no
        // status or date filter.
        viewModel.queryInspectionList(mCurrentPage, mSelectedTopicId);
    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 如果没有更多数据，就返回false，则不会进入加载中状态
        if (hasMoreData) {
            isLoadingMore = true;
            // The pre-increment asks for page 2 after page 1, and so on. mCurrentPage moves
            // forward before the request and is not rolled back here.
            viewModel.queryInspectionList(++mCurrentPage, mSelectedTopicId, mSelectedUploadStatus, mSelectedStartTime, mSelectedEndTime);
            // Returning true keeps the layout in its loading state until the observer calls
            // endLoadingMore.
            return true;
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChange(NetworkChangeEvent networkChangeEvent) {
        if (networkChangeEvent.isConnect) {
            // When the connection returns, RecordUtil.updateRecordBack is handed the view model.
            RecordUtil.updateRecordBack(viewModel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so progress and network events reach this
        // activity only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadPercent(EventBusProgress eventBusProgress) {
        // Invalid progress events are dropped.
        if (!eventBusProgress.isValid()) {
            return;
        }
        // RecyclerView throws if its adapter is notified while a layout is being computed, so an
        // event that arrives then is dropped, not queued.
        if (mRecycleView.isComputingLayout()) {
            return;
        }
        // mAdapter is assigned only after the first query result, so an event before that is
        // dropped.
        if (mAdapter == null) {
            return;
        }
        mAdapter.updateByEventBus(eventBusProgress);
    }

    @Override
    public ActivityVideoRecordBinding generatorViewBinding() {
        // Inflates the binding for this screen's layout, which the base class uses for the content
        // view.
        return ActivityVideoRecordBinding.inflate(getLayoutInflater());
    }


}
