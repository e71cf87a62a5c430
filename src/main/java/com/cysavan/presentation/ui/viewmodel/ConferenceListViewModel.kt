/*
 * Loads a paged, filtered conference summary list and serves the tag and corp options that come
 * back with it. requestConferenceList builds a query from a persistent conditionBuilder and sends
 * it. The answer arrives later in onNewMessage, which posts the list to the
 * conference_query_summary_list channel and refreshes allTags and allCorps. filterTag and
 * filterCorp then search those cached lists. onStart registers this object as a message callback
 * and onCleared does not remove it, so callers pair it with clearMessageCallback.
 */
package com.cysavan.presentation.ui.viewmodel

import android.annotation.SuppressLint

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.presentation.ui.widget.calendar.CalendarInfo
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ConferenceListViewModel : BaseViewModel(), MessageCallback {

    /**
     * loadingPageNum is the page requested, while pageNum catches up only when a success message
     * arrives, so after a failed load-more the next load-more asks for the same page again.
     */
    private var loadingPageNum = 0 //加载的页码
    private var pageNum = 0 //当前加载到的页码
    private val limit = 10 //每次请求的条数
    /**
     * Debounce delay in milliseconds used by filterTag and filterCorp.
     */
    private val denounces: Long = 300


    // 标签列表
    private val allTags = mutableListOf<EntityOuterClass.Entity.TagInfo>()

    // 与会方列表
    private val allCorps = mutableListOf<EntityOuterClass.Entity.ConferenceCorpInfo>()

    /**
     * Kept across requests: any filter passed as null keeps the value set by an earlier call.
     */
    private var conditionBuilder = EntityOuterClass.Entity.QueryConferenceCondition.newBuilder()

    //------------------ functions ----------------------------
    override fun onStart() {
        XLog.i(ConferenceListViewModel::class.java.name, "onStart")
        LeiaBoxEngine.getInstance().addMessageCallback(this)
    }

    override fun onCleared() {
        super.onCleared()
        XLog.i(ConferenceListViewModel::class.java.name, "onCleared")
    }

    fun clearMessageCallback() {
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
    }

    override fun onNewMessage(responseCode: Int, msg: MultiVal?) {
        when (responseCode) {
            // query summary list succeeded
            1016 -> {
                XLog.i(
                    getTAG(),
                    "HD_MSG_CONFERENCE_QUERY_SUMMARY_LIST_SUCCESS"
                )
                // The requested page becomes the current page only on success.
                pageNum = loadingPageNum

                // 正确结果返回
                val result = EntityOuterClass.Entity.ConferenceQueryResultInfo.parseFrom(msg?.buffer)
                val data = ReqResult<Any>()
                data.data = result.summaryInfoListList
                data.status = 1
                LiveDataBus.get("conference_query_summary_list").postValue(data)

                // 刷新所有标签
                if (allTags.isNotEmpty())
                    allTags.clear()
                // Every success, including a load-more page, replaces the cached tags with the
                // non-blank ones from this answer alone.
                allTags.addAll(result.tagInfoListList.filter { it.name.isNotBlank() })

                // 刷新所有与会方
                if (allCorps.isNotEmpty())
                    allCorps.clear()
                allCorps.addAll(result.corpInfoListList.filter { it.corpName.isNotBlank() })
            }
            // query summary list failed
            1017 -> {
                //失败 返回 错误码和错误信息 参考错误码
                XLog.i(
                    getTAG(),
                    "HD_MSG_CONFERENCE_QUERY_SUMMARY_LIST_FAILED"
                )
                // 错误结果返回
                val error = EntityOuterClass.Entity.Error.parseFrom(msg?.buffer)
                val data = ReqResult<Any>()
                data.status = 0
                // The shown text is looked up from the parsed error through getErrorMsgByCode.
                data.errorMsg = getErrorMsgByCode(error)
                LiveDataBus.get("conference_query_summary_list").postValue(data)
            }
        }
    }

    //请求列表数据
    fun requestConferenceList(
        time: Array<CalendarInfo?>? = null,
        tags: ArrayList<EntityOuterClass.Entity.TagInfo>? = null,
        corps: ArrayList<EntityOuterClass.Entity.ConferenceCorpInfo>? = null,
        loadMore:Boolean = false
    ) {
        // 查询条件构建
        time?.let {
            // Both bounds are cleared before setting, so a time array whose end is null also
            // removes an earlier end bound.
            conditionBuilder.clearBeginTime()
            conditionBuilder.clearEndTime()
            it[0]?.let { start ->
                conditionBuilder.beginTime = getSecondsByCalendarInfo(start)
            }
            it[1]?.let { end ->
                conditionBuilder.endTime = getSecondsByCalendarInfo(end, 1)
            }
        }
        tags?.let {
            // An empty list clears the tag filter, while null keeps the old one; corps below
            // follow the same rule.
            conditionBuilder.clearTags()
            it.forEach {tag->
                conditionBuilder.addTags(tag.id)
            }
        }
        corps?.let {
            conditionBuilder.clearCorpIds()
            it.forEach {corp ->
                conditionBuilder.addCorpIds(corp.corpId)
            }
        }

        // 页码
        val pn = if (loadMore) {
            // The offset is page times limit. With pageNum 1 and limit 10, loadMore asks for page
            // 2 at offset 20, while a refresh resets to page 0 at offset 0.
            loadingPageNum = pageNum + 1
            loadingPageNum * limit
        } else {
            loadingPageNum = 0
            0
        }

        LeiaBoxUtils.getConferenceManager().queryConferenceSummaryList(conditionBuilder.build().toByteArray(), limit, pn)
    }

    //加入会议
    fun joinInConference(conferenceId: String) {
        // The MainActivity flag is set before the join request is sent.
        MainActivity.joingConference = true
        LeiaBoxUtils.getConferenceManager().joinInConference(conferenceId)
    }

    // 是否还有更多数据
    fun hasMoreData(size: Int) = size == limit

    // 是否是刷新状态
    fun isRefresh() = loadingPageNum == 0

    /**
     * Returns local midnight of the given day as Unix seconds in a string, and addDate shifts the
     * day. requestConferenceList passes 1 for the end bound so the whole last day is covered: an
     * end day D becomes the midnight that starts D+1.
     */
    private fun getSecondsByCalendarInfo(info: CalendarInfo, addDate: Int = 0): String {
        // The month is reduced by one because Calendar.MONTH counts from 0.
        val cal = Calendar.getInstance().apply {
            set(Calendar.YEAR, info.year)
            set(Calendar.MONTH, info.month - 1)
            set(Calendar.DATE, info.date)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        cal.add(Calendar.DATE,addDate)
        // Milliseconds are never reset, but integer division by 1000 drops them.
        return (cal.timeInMillis / 1000).toString()
    }

    //确认邀请
    fun confirmInvite(conferenceId: String,accept: Boolean) {
        // accept maps to 1 and refusal to 2 in the manager call.
        LeiaBoxUtils.getConferenceManager().confirmInvite(
            conferenceId,
            if (accept) {
                1
            }
            else {
                2
            }
        )
    }

    fun querySpecificConference(conferenceId: String) {
        LeiaBoxUtils.getConferenceManager().querySpecificConference(conferenceId)
    }

    //------------------- 标签 和 与会方-----------------------
    @SuppressLint("CheckResult")
     fun filterTag(tagName: String) {
        if (tagName.isBlank()) {
            LiveDataBus.get("conference_tag").postValue(allTags)
        }
        // Matching is a case-sensitive substring test over allTags, run on an io thread and posted
        // to conference_tag. allTags holds only the latest answer, so tags from earlier pages are
        // not searched.
        Observable.just(tagName)
                .debounce(denounces, TimeUnit.MILLISECONDS)
                .switchMap {
                    Observable.create { e: ObservableEmitter<ArrayList<EntityOuterClass.Entity.TagInfo>?> ->
                        val ary = ArrayList<EntityOuterClass.Entity.TagInfo>()
                        allTags.forEach {
                            if (it.name.contains(tagName)) {
                                ary.add(it)
                            }
                        }
                        e.onNext(ary)
                        e.onComplete()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    LiveDataBus.get("conference_tag").postValue(it)
                }
    }

    @SuppressLint("CheckResult")
    fun filterCorp(corpName: String) {
        if (corpName.isBlank()) {
            LiveDataBus.get("conference_corp").postValue(allCorps)
        }
        // Same pipeline as filterTag, matching corpName against allCorps and posting to
        // conference_corp.
        Observable.just(corpName)
                .debounce(denounces, TimeUnit.MILLISECONDS)
                .switchMap {
                    Observable.create { e: ObservableEmitter<ArrayList<EntityOuterClass.Entity.ConferenceCorpInfo>?> ->
                        val ary = ArrayList<EntityOuterClass.Entity.ConferenceCorpInfo>()
                        allCorps.forEach {
                            if (it.corpName.contains(corpName)) {
                                ary.add(it)
                            }
                        }
                        e.onNext(ary)
                        e.onComplete()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    LiveDataBus.get("conference_corp").postValue(it)
                }
    }

    /**
     * 获取短链接地址
     */
    fun requestShortLink(originalUrl: String) {
        // An empty URL is ignored and no request is sent.
        if (originalUrl.isNotEmpty()) {
            LeiaBoxUtils.getShortLinkManager().requestShortLink(originalUrl)
        }
    }

}
