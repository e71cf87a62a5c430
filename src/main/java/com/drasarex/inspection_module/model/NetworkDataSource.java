/*
 * Fulfils every repository call over HTTP by forwarding it to a shared InspectionApi service and
 * passing the returned Observable through RxUtil.applySchedulers. The service lives in a static
 * field, so all instances share one endpoint. It starts at the default base URL and is replaced by
 * resetServerApi once a server domain is configured. Calls made before the reset go to the default
 * URL. Each method reads the field at call time, so Observables created earlier keep the old
 * service.
 */
package com.drasarex.inspection_module.model;

import android.text.TextUtils;

import com.drasarex.inspection_module.api.InspectionApi;
import com.drasarex.inspection_module.bean.AppConfig;
import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.bean.InspectRecordShare;
import com.drasarex.inspection_module.bean.InspectionResponse;
import com.drasarex.inspection_module.bean.Mark;
import com.drasarex.inspection_module.bean.Mp4ToMp3;
import com.drasarex.inspection_module.bean.Topic;
import com.drasarex.inspection_module.bean.UserInfo;
import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.utils.LeiaBoxUtils;
import com.telrevo.basic.http.BTHttp;
import com.telrevo.basic.http.RxUtil;
import com.telrevo.basic.model.BaseBean;
import com.telrevo.basic.model.BaseEntity;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class NetworkDataSource implements IRepository {
    private static String TAG = NetworkDataSource.class.getSimpleName();
    /**
     * Default endpoint (or the one the system property inspection.server names) used until
     * resetServerApi replaces it with the configured domain.
     */
    private static InspectionApi serviceAPI = BTHttp.getService(
            System.getProperty("inspection.server", "https://onsite-record.example/app/"), InspectionApi.class);

    /**
     * Rebuilds the shared service from the domain held by the settings manager; call it after that
     * domain changes, because nothing else here updates serviceAPI. An empty or null domain leaves
     * the current service in place.
     */
    public static void resetServerApi() {
        String domain =  LeiaBoxUtils.getSettingManager().getServerDomain();
        if (!TextUtils.isEmpty(domain)) {
            // A trailing slash is appended when it is absent, so a domain such as host/app becomes
            // host/app/ and matches the slash-terminated default; a domain already ending in / is
            // kept as is.
            if (!domain.endsWith("/")) {
                domain += "/";
            }
            XLog.i(TAG, "resetServerApi domain:" + domain);
            // Since the field is static, the new service takes effect for every instance at once;
            // calls made from now on target the new domain.
            serviceAPI = BTHttp.getService(domain,
                    InspectionApi.class);
        }
    }

    @Override
    public Observable<BaseEntity> checkPermission(String appId, String token) {
        // Every override follows the same pattern: the InspectionApi call builds the request
        // Observable, and the shared RxUtil.applySchedulers transformer is composed onto it before
        // it is returned.
        return serviceAPI.checkPermission(appId, token)
                .compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<String>> transferMarkMp4(Mp4ToMp3 mp4ToMp3) {
        return serviceAPI.transferMarkMp4(mp4ToMp3).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<AppConfig>> getAppConfiguration() {
        return serviceAPI.getAppConfiguration().compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<InspectRecord>> updateInspectRecord(InspectRecord inspectRecord) {
        return serviceAPI.updateInspectRecord(inspectRecord).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<Mark>> updateMarkRecord(Mark markRecord) {
        return serviceAPI.updateMarkRecord(markRecord).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<UserInfo>> login(String account, String password) {
        return serviceAPI.login(account, password).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<String>> logout(String token) {
        return serviceAPI.logout(token).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<UserInfo>> loginCheck(String token, String userId) {
        return serviceAPI.loginCheck(token, userId).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<InspectRecord>> addInspectRecord(InspectRecord inspectRecord) {
        return serviceAPI.addInspectRecord(inspectRecord).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<InspectionResponse>> inspectRecordQueryList(int current, String endTime, int size, String startTime, long topicId, int uploadStatus) {
        // Arguments pass through in the declared order current, endTime, size, startTime, topicId,
        // uploadStatus. Swapping current and size, or the two time strings, would still compile
        // but would send the wrong values.
        return serviceAPI.inspectRecordQueryList(current, endTime, size, startTime, topicId, uploadStatus).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<Mark>> addMarkRecord(Mark markRecord) {
        return serviceAPI.addMarkRecord(markRecord).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<List<Topic>>> getInspectionTopic() {
        return serviceAPI.getInspectionTopic().compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<List<InspectRecord>>> getInspectionList() {
        return serviceAPI.getInspectionList().compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<InspectRecordShare>> shareRecord(Long inspectId, String tokenCode) {
        // inspectId is forwarded exactly as given, including null.
        return serviceAPI.shareRecord(inspectId,tokenCode).compose(RxUtil.applySchedulers());
    }

    @Override
    public Observable<BaseBean<InspectRecordShare>> shareRecordSwitch(Long inspectId, int status) {
        return serviceAPI.shareRecordSwitch(inspectId,status).compose(RxUtil.applySchedulers());
    }
}
