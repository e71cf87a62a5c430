/*
 * Builds a conference detail message for a quick collaboration. The meeting starts fifteen minutes
 * from now, lasts thirty minutes and uses a theme string resolved once. The current user is put
 * first among the given user ids. Each id is turned into contact info through the contact manager,
 * and each contact becomes an unconfirmed member entry. The selected tags are copied by id only.
 */
package com.cysavan.presentation.utils

import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceDetailInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ConferenceMemberInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactBaseInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.TagInfo
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.util.ArrayList

object BuildConferenceDetailUtil {
    /**
     * The string resource is read once, when the object is initialized, so later locale changes do
     * not reach the theme.
     */
    private var mTheme = LeiaBoxUtils.getContext().getString(R.string.fast_collaboration)
    private var conferenceDetailInfo: ConferenceDetailInfo? = null

    /**
     * The result keeps the order of the input ids, so the member list matches the id order, with
     * the creator first.
     */
    private fun getContactBaseInfos(ids: ArrayList<String>) :List<ContactBaseInfo>{
        val result = ArrayList<ContactBaseInfo>()
        for (id in ids) {
            val contactBaseInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(id)
            result.add(contactBaseInfo)
        }
        return result
    }

    fun buildConferenceDetailInfo(userIds: ArrayList<String>,selectTags:ArrayList<TagInfo> ): ConferenceDetailInfo {
        val conferenceDetailInfoBuilder = ConferenceDetailInfo.newBuilder()
        // Times are epoch seconds. For example, now = 1,000,000 s gives a begin time of 1,000,900
        // and an end time of 1,002,700, both stored as decimal strings.
        val startTime = System.currentTimeMillis() / 1000 + 15 * 60L
        val endTime = startTime + 30 * 60L
        conferenceDetailInfoBuilder.beginTime = startTime.toString()
        conferenceDetailInfoBuilder.endTime = endTime.toString()
        conferenceDetailInfoBuilder.theme = mTheme
        //添加创建者账号、姓名信息
        val userInfo = LeiaBoxUtils.getAccountManager().getUserInfo()
        // This inserts into the caller's own list. Every call adds the current user again at index
        // 0, even if that id is already present.
        userIds.add(0,userInfo.userID)
        //添加关键字信息
        for (i in selectTags.indices) {
            val tagInfoBuilder = TagInfo.newBuilder()
            val selectTag =  selectTags[i]
            // Only the tag id is copied. Other fields of the selected TagInfo are left out of the
            // message.
            tagInfoBuilder.id = (selectTag.id)
            conferenceDetailInfoBuilder.addTagInfoList(tagInfoBuilder.build())
        }
        val contactBaseInfos = getContactBaseInfos(userIds)
        for (data in contactBaseInfos) {
            val conferenceMemberInfo =
                ConferenceMemberInfo.newBuilder().setCorpName(data.corpName)
                .setNickName(data.name).setUserId(data.userId).setCorpId(data.corpId)
                .setConfirmStatus(0).build()
            conferenceDetailInfoBuilder.addMemberInfoList(
                conferenceMemberInfo
            )
        }
        // The built message is also kept in the private field before it is returned.
        conferenceDetailInfo = conferenceDetailInfoBuilder.build()
        return conferenceDetailInfo as ConferenceDetailInfo
    }
}
