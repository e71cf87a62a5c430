/*
 * Wraps the group and contact managers reached through LeiaBoxUtils for a chat detail screen. It
 * reads the group name, ownership and member contacts synchronously, and it forwards leave, invite
 * and kick requests unchanged. The view model keeps no state of its own, so every call reads fresh
 * from the managers.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils

class ChatDetailViewModel : BaseViewModel() {

    fun getGroupName(id: String): String {
        val groupInfo = LeiaBoxUtils.getGroupManager().getGroupInfo(id)
        return groupInfo.name
    }

    // type 1: group chat, type 0: single user chat
    fun getGroupDetail(id:String,type:Int): MutableList<EntityOuterClass.Entity.ContactBaseInfo> {

        // Any type other than 1 or 0 falls through both branches and returns this empty list.
        var result :MutableList<EntityOuterClass.Entity.ContactBaseInfo> = arrayListOf()
        if(type == 1){
            var groupDetail = LeiaBoxUtils.getGroupManager().getGroupInfo(id)
            // One contact lookup per member, in member-list order; members missing locally are
            // skipped.
            groupDetail.memberList.forEach {
                var contactBaseInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(it.memberId)
                if (contactBaseInfo != null) {
                    result.add(contactBaseInfo)
                }
            }
        }else if(type == 0){
            var contactInfo = LeiaBoxUtils.getContactManager().getContactBaseInfo(id)
            result.add(contactInfo)
        }

        return result
    }

    fun isGroupCreator(id:String):Boolean{
        var groupInfo = LeiaBoxUtils.getGroupManager().getGroupInfo(id)
        // Ownership is decided only by comparing the group's ownerID with the shared
        // MainActivity.selfUserId.
        return groupInfo.ownerID == MainActivity.selfUserId
    }

    fun retreatGroup(id: String){
        LeiaBoxUtils.getGroupManager().retreatGroup(id)
    }


    /**
     * Invite and kick each pass the whole uids array in a single manager call rather than one call
     * per user.
     */
    fun inviteUserJoinGroup(id: String,uids:Array<String>){
        LeiaBoxUtils.getGroupManager().inviteUserJoinGroup(id,uids)
    }

    fun kickOutUserFromGroup(id: String,uids:Array<String>){
        LeiaBoxUtils.getGroupManager().kickOutUserFromGroup(id,uids)
    }



}
