/*
 * Declares the data operations of the inspection module: configuration and permission checks,
 * login and token checks, uploading and querying inspection and mark records, topics, and record
 * sharing. Each returns an RxJava Observable of the reply. Callers code against this interface and
 * pick a source: NetworkDataSource forwards each call to the HTTP API, and DiskDataSource answers
 * getInspectionList from the local database.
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
import com.telrevo.basic.model.BaseBean;
import com.telrevo.basic.model.BaseEntity;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Query;

public interface IRepository {
    /**
     * 获取服务器的配置
     *
     * @return AppConfig 服务器配置
     */
    Observable<BaseBean<AppConfig>> getAppConfiguration();

    /**
     * Sends appId and token under the query keys of the same names; the reply is a plain
     * BaseEntity, so there is no typed payload to read.
     */
    Observable<BaseEntity> checkPermission(@Query("appId") String appId,
                                           @Query("token") String token);

    /**
     * 视频转音频
     *
     * @param mp4ToMp3 视频路径
     * @return 音频路径
     */
    Observable<BaseBean<String>> transferMarkMp4(Mp4ToMp3 mp4ToMp3);

    /**
     * 上传巡检单
     *
     * @param inspectRecord 巡检单
     */
    Observable<BaseBean<InspectRecord>> updateInspectRecord(InspectRecord inspectRecord);

    /**
     * 上传标签包数据
     *
     * @param markRecord 标签包
     */
    Observable<BaseBean<Mark>> updateMarkRecord(Mark markRecord);

    /**
     * 登陆
     */
    Observable<BaseBean<UserInfo>> login(@Query("account") String account,
                                         @Query("password") String password);

    /**
     * 退出登录
     */
    Observable<BaseBean<String>> logout(@Query("token") String token);

    /**
     * 验证Token是否过期
     */
    Observable<BaseBean<UserInfo>> loginCheck(@Query("token") String token,
                                              @Query("userId") String userId);

    /**
     * 添加巡检记录
     */
    Observable<BaseBean<InspectRecord>> addInspectRecord(InspectRecord inspectRecord);

    /**
     * 查询巡检记录
     *
     * @param current      当前页
     * @param endTime      结束时间
     * @param size         每页多少个
     * @param startTime    开始时间
     * @param topicId      主题id
     * @param uploadStatus 上传状态
     */
    Observable<BaseBean<InspectionResponse>> inspectRecordQueryList(@Query("current") int current,
                                                                    @Query("endTime") String endTime,
                                                                    @Query("size") int size,
                                                                    @Query("startTime") String startTime,
                                                                    @Query("topicId") long topicId,
                                                                    @Query("uploadStatus") int uploadStatus);

    /**
     * 添加标签记录
     */
    Observable<BaseBean<Mark>> addMarkRecord(Mark markRecord);

    /**
     * 获取巡检主题列表
     */
    Observable<BaseBean<List<Topic>>> getInspectionTopic();

    /**
     * 获取巡检记录列表
     */
    Observable<BaseBean<List<InspectRecord>>> getInspectionList();

    /**
     * Requests a share of the inspection record with this id, sent under the query key id rather
     * than inspectId, with tokenCode under its own key; the reply carries an InspectRecordShare.
     * inspectId is a boxed Long, so null can be passed, and NetworkDataSource forwards it
     * unchanged.
     */
    Observable<BaseBean<InspectRecordShare>> shareRecord(@Query("id") Long inspectId, @Query("tokenCode") String tokenCode);

    /**
     * Switches sharing for the record named by inspectId using an int status; the id again goes
     * out under the query key id.
     */
    Observable<BaseBean<InspectRecordShare>> shareRecordSwitch(@Query("id") Long inspectId, @Query("status") int status);
}
