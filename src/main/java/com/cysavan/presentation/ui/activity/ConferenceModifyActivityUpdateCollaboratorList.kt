/*
 * Applies a batch of collaborator additions or removals to the modify screen's member lists on the
 * IO dispatcher, then, in the caller's context, updates the delete button and adapter.
 * conferenceMembers holds the listed members, addMembers holds newcomers absent from the saved
 * conferenceDetailInfo, and deleteMemberIds holds saved members marked for removal.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConferenceModifyActivity.updateCollaboratorList(userIds:ArrayList<String>, isAdd:Boolean){
    withContext(Dispatchers.IO){
        if (isAdd){
            val conferenceContactInfos = mViewModel.getContactBaseInfos(userIds) as ArrayList<EntityOuterClass.Entity.ContactBaseInfo>
            conferenceContactInfos.forEach {
                val conferenceMemberInfo = EntityOuterClass.Entity.ConferenceMemberInfo.newBuilder().setCorpName(it.corpName)
                    .setNickName(it.name).setUserId(it.userId).setCorpId(it.corpId).setConfirmStatus(0).build()
                conferenceMembers.add(conferenceMemberInfo)
                // A person already in the saved detail is not a new addition, and the find on
                // addMembers keeps each newcomer only once.
                val existMember = conferenceDetailInfo?.memberInfoListList?.find { member -> member.userId == it.userId }
                if (null == existMember){
                    val addMember = addMembers.find { item -> item.userId == it.userId }
                    if (null == addMember){
                        addMembers.add(conferenceMemberInfo)
                    }
                }
                // Re-adding someone cancels any pending deletion of them.
                deleteMemberIds.remove(it.userId)
            }
            mUserIds.addAll(addUserIds)
        }else{
            userIds.forEach {iter ->
                for (i in 0 until conferenceMembers.size){
                    val member = conferenceMembers[i]
                    if (iter == member.userId){
                        conferenceMembers.removeAt(i)
                        break
                    }
                }
                val existMember = conferenceDetailInfo?.memberInfoListList?.find { member -> member.userId == iter }
                // Only saved members need a delete record; someone added in this session is simply
                // dropped from addMembers instead.
                if (null != existMember){
                    deleteMemberIds.add(iter)
                }
                val addMember = addMembers.find { item -> item.userId == iter }
                if (null != addMember){
                    addMembers.remove(addMember)
                }
            }
            mUserIds.removeAll(addUserIds)
        }
        // members grouped by company name for the collaborator list
        groupConferenceMembers = conferenceMembers.groupBy { it.corpName }.values.toMutableList() as ArrayList
    }
    // Shown only while more than one member remains: two members show it, one hides it.
    findViewById<HiAlphaImageButton>(R.id.img_delete_collaborator).visibility = if (conferenceMembers.size > 1) View.VISIBLE else View.GONE
    conferenceCollaboratorAdapter.setList(groupConferenceMembers)
}
