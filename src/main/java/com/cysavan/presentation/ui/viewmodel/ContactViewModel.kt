/*
 * Forwards contact requests to managers from LeiaBoxUtils. These cover the corp list, a corp's
 * organization, user status, contact details, and external contact invitations, sharing and
 * replies. The request methods return Unit. The two recent-corp getters instead read lists
 * synchronously from the recent manager. Where a caller passes a List of user ids, it is turned
 * into an array for the manager API.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils

class ContactViewModel : BaseViewModel() {

    fun requestCorpList(){
        LeiaBoxUtils.getContactManager().requestCorpInfoList()
    }

    fun getRecentContactCorpInfoList(): MutableList<EntityOuterClass.Entity.CorpInfo> {
        val recentContactCorpInfo = (LeiaBoxUtils.getRecentManager().recentCorpList)
        // The message's list is returned as is, without a copy, unlike getContactBaseInfos in
        // ConferenceViewModel.
        return recentContactCorpInfo.listList
    }

    fun getRecentAddCorpInfoList(): MutableList<EntityOuterClass.Entity.CorpInfo> {
        val recentContactAddCorpInfo = (LeiaBoxUtils.getRecentManager().recentAddCorpList)
        return recentContactAddCorpInfo.listList
    }

    fun requestCorpOrgList( corpId:String){
        LeiaBoxUtils.getContactManager().requestCorpOrganizationInfo(corpId)
    }
    fun requestCorpUserStatus(userId:Array<String>){
        LeiaBoxUtils.getUserStatusManager().requestUserStatus(userId)
    }
    fun requestCorpContactDetails(userId:String){
        // The literal false is always passed as the first argument, so this method never sends
        // true for it.
        LeiaBoxUtils.getContactManager().requestCorpContactDetails(false,userId)
    }
    fun requestAddContact(cocKey:String, userIds:List<String>){
        // cocKey is forwarded untouched, together with the invited user ids as an array.
        LeiaBoxUtils.getContactManager().inviteExternalContact(cocKey,userIds.toTypedArray())
    }

    fun shareExternalContact(userId:String, userIds:List<String>){
        LeiaBoxUtils.getContactManager().shareExternalContact(userId,userIds.toTypedArray())
    }

    fun requestInviteList(){
        XLog.i(TAG,"requestInviteList")
        LeiaBoxUtils.getContactManager().requestInviteList()
    }
    fun acceptExternalContactRequest(inviteId:Int,userIds:List<String>){
        // inviteId picks the pending request being answered; rejecting it below needs only that id
        // and no user list.
        LeiaBoxUtils.getContactManager().acceptExternalContactRequest(inviteId,userIds.toTypedArray());
    }
    fun rejectExternalContactRequest(inviteId:Int){
        LeiaBoxUtils.getContactManager().rejectExternalContactRequest(inviteId);
    }
}
