/*
 * Stamps start, suspend and end times and durations onto InspectRecord objects and writes them
 * through the DAO session from DaoManager. A record is begun with startRecord and gets its end
 * time and duration from recordSuspend or endRecord. saveRecord finishes it by attaching the video
 * path and the location trace collected by LocationUtil. The static time fields keep the last
 * value set by each call.
 */
package com.drasarex.inspection_module.utils;

import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.bean.InspectRecordDao;
import com.drasarex.inspection_module.db.DaoManager;
import com.drasarex.inspection_module.model.InspectVM;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RecordUtil {
    private static long startTimeLong;
    private static long suspendTimeLong;
    private static String startTime = "";
    private static String endTime = "";
    private static long endTimeLong;
    private static String suspendTime = "";

    /**
     * 暂停录制，记录暂停时间
     */
    public static InspectRecord recordSuspend(InspectRecord record, long size) {
        // A null record returns null without touching the clock fields.
        if (null == record) {
            return null;
        }
        suspendTimeLong = System.currentTimeMillis();
        suspendTime = TimeUtil.getFormatDateTime(suspendTimeLong);
        record.setEndTimeLong(suspendTimeLong);
        record.setEndTime(suspendTime);
        // Duration is stored as the text of size, in whatever unit the caller passes; upload
        // status 1 is set here the same way as in endRecord.
        record.setDuration(String.valueOf(size));
        // 上传标识设为 1
        record.setUploadStatus(1);
        return record;
    }

    /**
     * 记录录制开始状态
     */
    public static InspectRecord startRecord(InspectRecord record) {
        if (null == record) {
            return null;
        }
        startTimeLong = System.currentTimeMillis();
        startTime = TimeUtil.getFormatDateTime(startTimeLong);
        record.setStartTimeLong(startTimeLong);
        record.setStartTime(startTime);
        return record;
    }

    /**
     * 结束录制状态
     */
    public static InspectRecord endRecord(InspectRecord record, long size) {
        if (record == null) {
            return null;
        }
        endTimeLong = System.currentTimeMillis();
        endTime = TimeUtil.getFormatDateTime(endTimeLong);
        record.setEndTimeLong(endTimeLong);
        record.setEndTime(endTime);
        record.setDuration(String.valueOf(size));
        // 上传标识设为 1
        record.setUploadStatus(1);
        return record;
    }

    /**
     * 继续录制，清空暂停时间
     */
    public static void continueRecording() {
        // Only the suspend fields are cleared; no record is changed.
        suspendTimeLong = 0L;
        suspendTime = "";
    }

    /**
     * 将结束时间尚未同步的记录重新提交更新
     *
     * @param viewModel InspectVM
     */
    public static void updateRecordBack(InspectVM viewModel) {
        // The query runs on the calling thread; only the per-record updates move to one new
        // background thread, which handles them in list order.
        List<InspectRecord> list = DaoManager.getInstance().getSession()
                .getInspectRecordDao().queryBuilder().where(InspectRecordDao.Properties.IsEndTimeUpdate
                        .eq(false)).list();
        if (list != null && list.size() > 0) {
            new Thread(() -> {
                for (InspectRecord updateRecord : list) {
                    viewModel.updateInspectRecordBack(updateRecord);
                }
            }).start();
        }
    }

    /**
     * 保存
     */
    public static void newRecord(@Nullable InspectRecord record) {
        DaoManager.getInstance().getSession().getInspectRecordDao().insert(record);
    }

    /**
     * 保存视频后更新数据表
     * @param insRecord 新记录
     * @param path 文件路径
     * @param viewModel 模型
     * @return 更新后的记录
     */
    public static InspectRecord saveRecord(InspectRecord insRecord, String path, InspectVM viewModel) {
        // The trace must be read before LocationUtil.clear drops the list for this ID, since a
        // read afterwards would give the text "null". After that, both the view model and the
        // local table are updated.
        insRecord.setLocalVideoFilePath(path);
        insRecord.setTraceLocus(LocationUtil.getLocationString(insRecord.getId()));
        viewModel.updateInspectRecord(insRecord);
        LocationUtil.clear(insRecord.getId());
        DaoManager.getInstance().getSession().getInspectRecordDao().update(insRecord);
        return insRecord;
    }

    /**
     * 更新巡检记录数据库
     */
    public static void updateRecord(@Nullable InspectRecord record) {
        DaoManager.getInstance().getSession().getInspectRecordDao().update(record);
    }
}
