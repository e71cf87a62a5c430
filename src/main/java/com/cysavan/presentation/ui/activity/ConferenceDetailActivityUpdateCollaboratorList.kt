/*
 * Builds conference member entries for the given user ids on the main thread, stores them in
 * addConferenceMembers, then asks the view model to add or remove members of conferenceId.
 */
package com.cysavan.presentation.ui.activity

import com.miriren.common.entity.proto.EntityOuterClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConferenceDetailActivity.updateCollaboratorList(userIds:ArrayList<String>, isAdd: Boolean) {
    withContext(Dispatchers.Main){
        val contactBaseInfoList = mViewModel.getContactBaseInfos(userIds) as ArrayList<EntityOuterClass.Entity.ContactBaseInfo>
        contactBaseInfoList.forEach {
            // Each entry starts with confirm status 0 and copies no corp id.
            val conferenceMemberInfo = EntityOuterClass.Entity.ConferenceMemberInfo.newBuilder().setCorpName(it.corpName)
                .setNickName(it.name).setUserId(it.userId).setConfirmStatus(0).build()
            addConferenceMembers.add(conferenceMemberInfo)
        }
        isNeedFresh = false
        if (isAdd){
            // The add request carries every entry gathered in addConferenceMembers so far, not
            // only the ones from this call.
            val mapIds = addConferenceMembers.map { it.userId }
            mViewModel.addMemberConference(conferenceId, ArrayList(mapIds))
        }else{
            mViewModel.removeMemberConference(conferenceId, addUserIds)
        }
    }
}
