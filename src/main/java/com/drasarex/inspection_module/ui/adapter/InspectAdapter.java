/*
 * Drives the inspection record list: each InspectRecord row shows its start date, duration, mark
 * count and title, plus upload and share controls whose look follows the record's upload status
 * and share status. An upload starts from the row button or, once, automatically for the record
 * whose id equals the uploadId given to the constructor, and goes through UploadUtil; on success
 * the record is saved through both InspectVM and the DAO. Upload progress arrives from outside
 * through updateByEventBus, which writes a percentage into the matching record and rebinds the
 * list. Share actions are forwarded to InspectVM.
 */
package com.drasarex.inspection_module.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drasarex.inspection_module.R;
import com.drasarex.inspection_module.bean.EventBusProgress;
import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.db.DaoManager;
import com.drasarex.inspection_module.model.InspectVM;
import com.drasarex.inspection_module.ui.activity.VideoPlayerActivity;
import com.drasarex.inspection_module.ui.widget.InspectionDialog;
import com.drasarex.inspection_module.ui.widget.ShareDialog;
import com.drasarex.inspection_module.utils.MarkUtil;
import com.drasarex.inspection_module.utils.TimeUtil;
import com.drasarex.inspection_module.utils.UploadUtil;
import com.telrevo.basic.utils.FileUtils;
import com.telrevo.basic.utils.StringUtils;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;

import java.util.List;

/**
 * 巡检列表适配器
 */
public class InspectAdapter extends RecyclerView.Adapter {
    /**
     * Rows are read from this list by position; getRecordList hands out this same reference and
     * setRecordList swaps it without calling any notify method.
     */
    private List<InspectRecord> recordList;
    private FragmentActivity context;
    private InspectVM mInspectVM;
    private final static String KEY_VIDEO_PATH = "KEY_VIDEO_PATH";
    private final static String KEY_VIDEO_URL = "KEY_VIDEO_URL";
    /**
     * Id of the record to upload automatically on its first bind; -1 unless the constructor passes
     * another id.
     */
    private long uploadId = -1L;
    /**
     * Cleared as soon as the automatic upload starts, so later rebinds of that row do not start it
     * again.
     */
    private boolean isFirst = true;

    public InspectAdapter(FragmentActivity context, List<InspectRecord> recordList, long uploadId,InspectVM mInspectVM) {
        this.recordList = recordList;
        this.context = context;
        this.uploadId = uploadId;
        this.isFirst = true;
        this.mInspectVM = mInspectVM;
    }
    /**
     * Only the record id goes to the view model, with an empty string as the second argument.
     */
    private void shareRecord(InspectRecord record){
        mInspectVM.shareInspectionRecord(record.getId(),"");
    }
    /**
     * The dialog cannot be dismissed by cancelling, and only its confirm button triggers the share
     * request. The share button that opens it is enabled only when shareStatus is 1.
     */
    private void showShareDialog(  final InspectRecord record ,View v) {
        ShareDialog dialog = new ShareDialog(record);

        dialog.setTitle(record.getName())
                .setDialogCancelable(false)
                .setOnCertainButtonClickListener(() -> shareRecord(record))
                .show(context.getSupportFragmentManager(), "ShareDialog");
    }
    /**
     * The request follows the label set in onBindViewHolder: "开启分享" means sharing is off, so 1 is
     * sent to turn it on; any other label sends 0.
     */
    private void toggleShareSwitch(InspectViewHolder holder,final InspectRecord record,View v) {
        if ("开启分享".equals(holder.shareClose.getText().toString())) {
            mInspectVM.shareRecordSwitch(record.getId(),1);
        }else {
            mInspectVM.shareRecordSwitch(record.getId(),0);
        }
    }
    /**
     * Status 2 means an upload is already running, so a second tap is ignored; statuses 1 and 3
     * start an upload, and status 4 hides this button during binding.
     */
    private  void  onUploadClick(final InspectRecord record ,int position,InspectViewHolder holder,View v){//点击上传
        if (record.getUploadStatus() == 2) {
            return;
        }
        uploadVideoFile(position,record,holder);
    }

    /**
     * The video URL is only set by this adapter after a successful upload, so before that only the
     * local path carries a value from here.
     */
    private void openVideoPlayer(  final InspectRecord record ,View v) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_VIDEO_PATH, record.getLocalVideoFilePath());
        intent.putExtra(KEY_VIDEO_URL, record.getVideoUrl());
        context.startActivity(intent);
    }
    private void refreshItems() {
        notifyDataSetChanged();
    }
    private void uploadVideoFile(int position,final  InspectRecord record,InspectViewHolder holder ) {
        // When the local file is gone the status stays as it was, so the row keeps offering the
        // upload.
        if (!FileUtils.isFileExist(record.getLocalVideoFilePath())) {
            new InspectionDialog()
                    .setTitle("视频已找不到")
                    .show(context.getSupportFragmentManager(), "Inspect");
            return;
        }
        // Mark audio is generated before the status is set to uploading.
        MarkUtil.generateAudioForMarks(record, mInspectVM);
        record.setUploadStatus(2);
        // Posting defers notifyDataSetChanged until after the current bind pass, since this method
        // is also reached from onBindViewHolder.
        new Handler(Looper.getMainLooper()).post(() -> refreshItems());
        if (StringUtils.isBlank(recordList.get(position).getLocalVideoFilePath())) {
            new InspectionDialog()
                    .setTitle("视频已找不到")
                    .show(context.getSupportFragmentManager(), "Inspect");
            return;
        } else {
            // Nothing is done with progress here; the percentage shown in the row comes from
            // updateByEventBus.
            UploadUtil.upload(recordList.get(position).getLocalVideoFilePath(), new ProgressListener() {
                @Override
                public void progressChanged(ProgressStatus status) {

                }
            }, new UploadUtil.OnUploadsListener() {

                @Override
                public void onUploadError(String message) {
                    // Only the in-memory status and progress change here. Nothing is persisted and
                    // nothing is notified, so the row shows "上传失败" only after the next rebind.
                    record.updateProgress = 0;
                    record.setUploadStatus(3);
                }

                @Override
                public void onUploadSuccess(String url, String videoUrl) {
                    // Status 4 and the URL are stored through the view model and also written
                    // straight to the DAO.
                    record.setVideoUrl(videoUrl);
                    record.setUploadStatus(4);
                    mInspectVM.updateInspectRecord(record,false);
                    DaoManager.getInstance().getSession().getInspectRecordDao().update(record);
                }
            });
        }
    }
    /**
     * Each position gets its own view type, so a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return recordList == null ? 0 : recordList.size();
    }

    public List<InspectRecord> getRecordList() {
        return recordList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater =
                LayoutInflater.from(context);
        View view =
                layoutInflater.inflate(R.layout.view_item_inspect_list, parent, false);
        return new InspectViewHolder(view);
    }

    //将数据绑定至ViewHolder
    @SuppressLint({"SetTextI18n"}) @Override
    public void onBindViewHolder(
            @NonNull final RecyclerView.ViewHolder holder, final int position) {
        InspectViewHolder inspectViewHolder = (InspectViewHolder) holder;
        final InspectRecord record = recordList.get(position);
        inspectViewHolder.date.setText(TimeUtil.getFormatDateTimeString(record.getStartTimeLong()));
        if (record.getEndTimeLong() != null) {
            // Duration is stored as a string and parsed only once an end time exists; a
            // non-numeric value makes parseLong throw. Negative values are clamped, so "-5" shows
            // as 0.
            long time = Long.parseLong(record.getDuration());
            if (time <= 0) {
                time = 0;
            }
            inspectViewHolder.time.setText(TimeUtil.formatTime(time));
        }
        inspectViewHolder.mark.setText(record.getLabels() + "次");

        inspectViewHolder.title.setText(record.getName());
        if (record.getUploadStatus() == 4) {//上传状态，1：未上传，2：上传中，3：上传失败，4：上传成功
            inspectViewHolder.upload.setVisibility(View.GONE);
            inspectViewHolder.shareLayout.setVisibility(View.VISIBLE);
            inspectViewHolder.uploadLayout.setVisibility(View.VISIBLE);
            inspectViewHolder.upLoadIcon.setImageResource(R.mipmap.icon_state_right);
            inspectViewHolder.upLoadState.setText("上传成功");
            inspectViewHolder.upLoadState.setTextColor(Color.parseColor("#3ABC3D"));
            inspectViewHolder.uploadLayout.setBackgroundResource(R.drawable.bg_round_68_ebf841);
            inspectViewHolder.progressBar.setVisibility(View.GONE);
        } else {
            inspectViewHolder.upload.setVisibility(View.VISIBLE);
            inspectViewHolder.shareLayout.setVisibility(View.GONE);
            if (record.getUploadStatus() == 1) {
                inspectViewHolder.upLoadIcon.setImageResource(R.mipmap.icon_state_not_uploaded);
                inspectViewHolder.upLoadState.setText("未上传");
                inspectViewHolder.upLoadState.setTextColor(Color.parseColor("#A4A9C7"));
                inspectViewHolder.uploadLayout.setBackgroundResource(R.drawable.bg_round_68_ccd3f1);
                inspectViewHolder.uploadLayout.setVisibility(View.VISIBLE);
                inspectViewHolder.upload.setText("立即上传");
                inspectViewHolder.upload.setTextColor(ContextCompat.getColor(this.context, R.color.color_blue));
                // The automatic upload fires only while the record is still "not uploaded", and at
                // most once per adapter.
                if (record.getId() == uploadId && isFirst) {
                    uploadVideoFile(position,record,inspectViewHolder);
                    isFirst = false;
                }
            } else if (record.getUploadStatus() == 3) {
                inspectViewHolder.upload.setTextColor(ContextCompat.getColor(this.context, R.color.color_blue));
                inspectViewHolder.upload.setText("重新上传");
                inspectViewHolder.uploadLayout.setVisibility(View.VISIBLE);
                inspectViewHolder.upLoadIcon.setImageResource(R.mipmap.icon_state_back);
                inspectViewHolder.upLoadState.setText("上传失败");
                inspectViewHolder.upLoadState.setTextColor(Color.parseColor("#EB5841"));
                inspectViewHolder.uploadLayout.setBackgroundResource(R.drawable.bg_round_68_43e247);
            }else if (record.getUploadStatus() == 2){
                // While an upload is running the status badge is hidden and only the progress text
                // remains.
                inspectViewHolder.uploadLayout.setVisibility(View.GONE);
            }
            // Any positive progress overrides the upload button text, e.g. updateProgress 45 fills
            // the bar to 45 and shows "正在上传 45%".
            if (record.updateProgress  > 0) {
                inspectViewHolder.progressBar.setVisibility(View.VISIBLE);
                inspectViewHolder.divider.setVisibility(View.GONE);
                inspectViewHolder.progressBar.setProgress(record.updateProgress);
                inspectViewHolder.upload.setText("正在上传 " + record.updateProgress  + "%");
                inspectViewHolder.upload.setTextColor(Color.parseColor("#3ABC3D"));
                // Keeps the in-memory status at 2 while progress is reported, so onUploadClick
                // ignores taps.
                record.setUploadStatus(2);
                // Reaching 100 switches the row to the success layout and resets progress to 0, so
                // later binds take the status 4 branch. The status change here is in memory only.
                if (record.updateProgress >= 100) {
                    inspectViewHolder.progressBar.setVisibility(View.GONE);
                    inspectViewHolder.divider.setVisibility(View.VISIBLE);
                    inspectViewHolder.progressBar.setProgress(0);
                    record.setUploadStatus(4);
                    record.updateProgress = 0;
                    inspectViewHolder.upload.setVisibility(View.GONE);
                    inspectViewHolder.shareLayout.setVisibility(View.VISIBLE);
                    inspectViewHolder.uploadLayout.setVisibility(View.VISIBLE);
                    inspectViewHolder.upLoadIcon.setImageResource(R.mipmap.icon_state_right);
                    inspectViewHolder.upLoadState.setText("上传成功");
                    inspectViewHolder.upLoadState.setTextColor(Color.parseColor("#3ABC3D"));
                    inspectViewHolder.uploadLayout.setBackgroundResource(R.drawable.bg_round_68_ebf841);
                }
            } else {
                inspectViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
        // Listeners are set again on every bind because they capture this row's record and
        // position.
        inspectViewHolder.share.setOnClickListener(v -> showShareDialog( record,v));
        if (record.getShareStatus() == 1) {//分享开关是否打开：0为关闭，1为打开
            inspectViewHolder.shareClose.setText("关闭分享");
            inspectViewHolder.share.setEnabled(true);
            inspectViewHolder.share.setTextColor(ContextCompat.getColor(this.context, R.color.color_blue));
        }else {
            inspectViewHolder.share.setEnabled(false);
            inspectViewHolder.share.setTextColor(ContextCompat.getColor(this.context, R.color.color_blue_disable));
            inspectViewHolder.shareClose.setText("开启分享");
        }
        inspectViewHolder.shareClose.setOnClickListener(v -> toggleShareSwitch(inspectViewHolder,record,v));

        inspectViewHolder.upload.setOnClickListener(v -> onUploadClick(record, position,inspectViewHolder,v));
        inspectViewHolder.middleLayout.setOnClickListener(v -> {
            openVideoPlayer( record,v);
        });
    }

    public void setRecordList(List<InspectRecord> dataList) {
        this.recordList = dataList;
    }
    /**
     * Rows are matched by local file path; event.filePath must not be null. Each match rebinds the
     * whole list, and a path shared by several records updates all of them.
     */
    public void updateByEventBus(EventBusProgress event) {
        for (int i = 0; i < recordList.size(); i++) {
            if(event.filePath.equals(recordList.get(i).getLocalVideoFilePath())) {
                recordList.get(i).updateProgress = event.pct;
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public class InspectViewHolder extends RecyclerView.ViewHolder {

        public TextView title;//标题
        public TextView date;//日期
        public TextView time;//时间
        public TextView mark;//标记数
        public TextView divider;
        public ImageView status;//上传状态
        public TextView upload;//上传按钮
        public ProgressBar progressBar;//进度
        public LinearLayout shareLayout;
        public TextView share;
        public TextView shareClose;
        public View middleLayout;
        public LinearLayout uploadLayout;
        public ImageView upLoadIcon;
        public TextView upLoadState;

        public InspectViewHolder(@NonNull final View itemView) {
            super(itemView);
            title =itemView.findViewById(R.id.item_inspect_list_title);
            date = itemView.findViewById(R.id.item_inspect_list_date);
            time =  itemView.findViewById(R.id.item_inspect_list_time);
            mark =  itemView.findViewById(R.id.item_inspect_list_mark_count);
            divider =  itemView.findViewById(R.id.item_inspect_list_divider);
            status =  itemView.findViewById(R.id.item_inspect_list_status);
            upload =  itemView.findViewById(R.id.item_inspect_list_upload);
            progressBar =  itemView.findViewById(R.id.item_inspect_list_upload_progress);
            shareLayout = itemView.findViewById(R.id.item_inspect_list_share_layout);
            share = itemView.findViewById(R.id.item_inspect_list_share);
            shareClose =  itemView.findViewById(R.id.item_inspect_list_close_share);
            middleLayout =  itemView.findViewById(R.id.item_inspect_list_middle_layout);
            uploadLayout = itemView.findViewById(R.id.item_inspect_list_upload_state_layout);
            upLoadIcon =  itemView.findViewById(R.id.item_inspect_list_upload_state_icon);
            upLoadState =  itemView.findViewById(R.id.item_inspect_list_upload_state);
        }
    }
}
