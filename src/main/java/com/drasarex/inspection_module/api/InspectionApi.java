/*
 * Declares the inspection server's HTTP calls for Retrofit. GET calls put their arguments in the
 * query string under the @Query names, and POST calls send the argument object as the request
 * body. Every reply is wrapped in an Observable of BaseBean or BaseEntity. With Retrofit's RxJava
 * call adapter, a request is made when the returned Observable is subscribed.
 */
package com.drasarex.inspection_module.api;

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

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls of the inspection server, relative to its base url.
 */
public interface InspectionApi {
    @GET("auth/checkPermission")
    Observable<BaseEntity> checkPermission(@Query("appId") String appId, @Query("token") String token);

    /**
     * The body holds a media URL and a Mark with its start and end seconds.
     */
    @POST("mark/transferMp4")
    Observable<BaseBean<String>> transferMarkMp4(@Body Mp4ToMp3 mp4ToMp3);

    @GET("config/get")
    Observable<BaseBean<AppConfig>> getAppConfiguration();

    /**
     * Update, and add below, both post a whole InspectRecord and receive one in the payload.
     */
    @POST("record/update")
    Observable<BaseBean<InspectRecord>> updateInspectRecord(@Body InspectRecord inspectRecord);

    @POST("mark/update")
    Observable<BaseBean<Mark>> updateMarkRecord(@Body Mark markRecord);

    @GET("user/login")
    Observable<BaseBean<UserInfo>> login(@Query("account") String account, @Query("password") String password);

    @GET("user/logout")
    Observable<BaseBean<String>> logout(@Query("token") String token);

    @GET("user/loginCheck")
    Observable<BaseBean<UserInfo>> loginCheck(@Query("token") String token, @Query("userId") String userId);

    @POST("record/add")
    Observable<BaseBean<InspectRecord>> addInspectRecord(@Body InspectRecord inspectRecord);

    /**
     * Each argument goes out as a query parameter of the same name; the ints and the long are
     * written as decimal text, and the two times are sent as given.
     */
    @GET("record/queryList")
    Observable<BaseBean<InspectionResponse>> inspectRecordQueryList(@Query("current") int current,
                                                                    @Query("endTime") String endTime,
                                                                    @Query("size") int size,
                                                                    @Query("startTime") String startTime,
                                                                    @Query("topicId") long topicId,
                                                                    @Query("uploadStatus") int uploadStatus);

    @POST("mark/add")
    Observable<BaseBean<Mark>> addMarkRecord(@Body Mark markRecord);

    @GET("topic/list")
    Observable<BaseBean<List<Topic>>> getInspectionTopic();

    @GET("record/list")
    Observable<BaseBean<List<InspectRecord>>> getInspectionList();

    @GET("record/share")
    Observable<BaseBean<InspectRecordShare>> shareRecord(@Query("id") Long inspectId, @Query("tokenCode") String tokenCode);

    @GET("record/shareSwitch")
    Observable<BaseBean<InspectRecordShare>> shareRecordSwitch(@Query("id") Long inspectId, @Query("status") int status);
}
