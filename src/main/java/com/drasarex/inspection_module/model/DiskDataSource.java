/*
 * Serves repository calls from the local database instead of the server. getInspectionList loads
 * every stored InspectRecord through the session of the singleton DaoManager and wraps the list in
 * a BaseBean, so subscribers can read it as they would a NetworkDataSource reply of the same type.
 */
package com.drasarex.inspection_module.model;

import com.drasarex.inspection_module.bean.AppConfig;
import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.bean.InspectRecordShare;
import com.drasarex.inspection_module.bean.InspectionResponse;
import com.drasarex.inspection_module.bean.Mark;
import com.drasarex.inspection_module.bean.Mp4ToMp3;
import com.drasarex.inspection_module.bean.Topic;
import com.drasarex.inspection_module.bean.UserInfo;
import com.drasarex.inspection_module.db.DaoManager;
import com.telrevo.basic.model.BaseBean;
import com.telrevo.basic.model.BaseEntity;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Holds no fields of its own; the data it returns is whatever the DaoManager instance's session
 * holds when the call is made.
 */
public class DiskDataSource implements IRepository {
    @Override
    public Observable<BaseEntity> checkPermission(String appId, String token) {
        return null;
    }

    @Override
    public Observable<BaseBean<String>> transferMarkMp4(Mp4ToMp3 mp4ToMp3) {
        return null;
    }

    @Override
    public Observable<BaseBean<AppConfig>> getAppConfiguration() {
        return null;
    }

    @Override
    public Observable<BaseBean<InspectRecord>> updateInspectRecord(InspectRecord inspectRecord) {
        return null;
    }

    @Override
    public Observable<BaseBean<Mark>> updateMarkRecord(Mark markRecord) {
        return null;
    }

    @Override
    public Observable<BaseBean<UserInfo>> login(String account, String password) {
        return null;
    }

    @Override
    public Observable<BaseBean<String>> logout(String token) {
        return null;
    }

    @Override
    public Observable<BaseBean<UserInfo>> loginCheck(String token, String userId) {
        return null;
    }

    @Override
    public Observable<BaseBean<InspectRecord>> addInspectRecord(InspectRecord inspectRecord) {
        return null;
    }

    @Override
    public Observable<BaseBean<InspectionResponse>> inspectRecordQueryList(int current, String endTime, int size, String startTime, long topicId, int uploadStatus) {
        return null;
    }

    @Override
    public Observable<BaseBean<Mark>> addMarkRecord(Mark markRecord) {
        return null;
    }

    @Override
    public Observable<BaseBean<List<Topic>>> getInspectionTopic() {
        return null;
    }
    /**
     * The database is read on the calling thread as soon as this method is called, not when the
     * Observable is subscribed, because loadAll runs before Observable.just wraps its result; no
     * scheduler transformer is composed here, unlike in NetworkDataSource.
     */
    @Override
    public Observable<BaseBean<List<InspectRecord>>> getInspectionList() {
        // loadAll takes the whole table with no paging or filter, so the list grows with the
        // number of stored records.
        List<InspectRecord> beans = DaoManager.getInstance().getSession().getInspectRecordDao().loadAll();
        // The bean is always built with the fixed pair 1 and "success", whatever the table holds;
        // the loaded list is attached afterwards as its data.
        BaseBean<List<InspectRecord>> bean = new BaseBean<>(1,"success");
        bean.setData(beans);
        // just emits this single bean and then completes, so a subscriber sees one onNext followed
        // by onComplete.
        return Observable.just(bean);
    }

    @Override
    public Observable<BaseBean<InspectRecordShare>> shareRecord(Long inspectId, String tokenCode) {
        return null;
    }

    @Override
    public Observable<BaseBean<InspectRecordShare>> shareRecordSwitch(Long inspectId, int status) {
        return null;
    }
}
