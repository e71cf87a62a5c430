/*
 * Sends the screen's conference requests to the conference manager from LeiaBoxUtils. These cover
 * tags, conferences, members, invitations and attachments, plus short-link creation through the
 * short-link manager. Protobuf entities are turned into byte arrays with toByteArray before they
 * are handed over. Every request method returns Unit, so no outcome reaches the caller from here.
 * Two methods do more than forward a call. getContactBaseInfos does a batch contact lookup on the
 * caller's thread and returns the records. removeFilePathByUrl works on the shared
 * AttachmentUtil.fileMap off the main thread: it removes a cached local path, saves the changed
 * map, then deletes the file only when it sits in the attachment download folder. joinInConference
 * also sets the static MainActivity.joingConference flag before it sends the join request.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.presentation.service.AttachmentUpDownloadService
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.presentation.utils.AttachmentUtil
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConferenceViewModel : BaseViewModel() {

    fun createConferenceType(type:String){
        LeiaBoxUtils.getConferenceManager().createConferenceTag(type)
    }

    fun requestConferenceTagList() {
        LeiaBoxUtils.getConferenceManager().requestConferenceTagList()
    }

    fun updateConferenceTag(tagInfo: EntityOuterClass.Entity.TagInfo){
        // The tag is serialized to protobuf bytes, so the manager gets the whole TagInfo message
        // rather than separate fields.
        LeiaBoxUtils.getConferenceManager().updateConferenceTag(tagInfo.toByteArray())
    }

    fun queryConferenceTagListByName(name:String){
        LeiaBoxUtils.getConferenceManager().queryConferenceTagListByName(name)
    }

    fun deleteConferenceTag(tagId:String){
        LeiaBoxUtils.getConferenceManager().deleteConferenceTag(tagId)
    }

    fun querySpecificConference(conferenceId:String){
        LeiaBoxUtils.getConferenceManager().querySpecificConference(conferenceId)
    }

    fun createConference(conferenceDetailInfo: EntityOuterClass.Entity.ConferenceDetailInfo){
        LeiaBoxUtils.getConferenceManager().createConference(conferenceDetailInfo.toByteArray())
    }

    fun updateConference(conferenceModifyParam: EntityOuterClass.Entity.ConferenceModifyParam){
        LeiaBoxUtils.getConferenceManager().updateConference(conferenceModifyParam.toByteArray())
    }

    fun addMemberConference(conferenceId: String, userIds: ArrayList<String>){
        LeiaBoxUtils.getConferenceManager().addMemberConference(conferenceId, userIds)
    }

    fun removeMemberConference(conferenceId: String, removeIds: ArrayList<String>){
        LeiaBoxUtils.getConferenceManager().removeMemberConference(conferenceId, removeIds)
    }

    fun confirmInvite(conferenceId : String, accept : Boolean){
        // Only two codes are ever sent: accepting gives 1, and declining gives 2, so
        // confirmInvite(id, false) forwards (id, 2).
        val value : Int = if(accept){
            1
        }else{
            2
        }
        LeiaBoxUtils.getConferenceManager().confirmInvite(conferenceId, value)
    }

    fun joinInConference(conferenceId : String){
        // The flag is set before the join request and is never reset in this class, so it stays
        // true whatever the join call leads to.
        MainActivity.joingConference = true
        LeiaBoxUtils.getConferenceManager().joinInConference(conferenceId)
    }

    fun cancelConference(conferenceId: String){
        LeiaBoxUtils.getConferenceManager().cancelConference(conferenceId)
    }

    fun startConference(conferenceId: String){
        LeiaBoxUtils.getConferenceManager().startConference(conferenceId)
    }

    fun addAttachment(uniqueKey : String, conferenceId: String , attachmentInfo: EntityOuterClass.Entity.AttachmentInfo){
        // The single attachment goes into a one-element list of serialized bytes, and uniqueKey
        // and the literal true are passed through unchanged.
        LeiaBoxUtils.getConferenceManager().addConferenceAttachments(uniqueKey, conferenceId, arrayListOf(attachmentInfo.toByteArray()), true)
    }

    fun updateAttachment(conferenceId: String , attachmentInfo: EntityOuterClass.Entity.AttachmentInfo){
        // The attachment's fid goes in as a separate first argument, as well as inside the
        // serialized record; delAttachment below builds its arguments the same way.
        LeiaBoxUtils.getConferenceManager().updateConferenceAttachments(attachmentInfo.fid,conferenceId, arrayListOf(attachmentInfo.toByteArray()))
    }

    fun delAttachment(conferenceId: String , attachmentInfo: EntityOuterClass.Entity.AttachmentInfo){
        LeiaBoxUtils.getConferenceManager().delConferenceAttachments(attachmentInfo.fid,conferenceId, arrayListOf(attachmentInfo.toByteArray()))
    }

    fun queryConferenceAttachments(conferenceId: String){
        LeiaBoxUtils.getConferenceManager().queryConferenceAttachments(conferenceId)
    }

    fun requestShortLink(originalUrl: String) {
        // An empty URL is dropped here, so nothing reaches the short-link manager and no request
        // is made.
        if (originalUrl.isNotEmpty()) {
            LeiaBoxUtils.getShortLinkManager().requestShortLink(originalUrl)
        }
    }

    /**
     * The lookup runs synchronously on the calling thread, and its entries are copied into a new
     * list, so callers may add or remove items without touching the returned message's list.
     */
    fun getContactBaseInfos(ids : ArrayList<String>): MutableList<EntityOuterClass.Entity.ContactBaseInfo> {
        val result : MutableList<EntityOuterClass.Entity.ContactBaseInfo> = mutableListOf()
        val contactBaseInfo = LeiaBoxUtils.getContactManager().getContactBaseInfoListBatch(ids.toTypedArray())
        result.addAll(contactBaseInfo.contactArrayList)
        return result
    }

    fun removeFilePathByUrl(downloadUrl : String){
        // The work is tied to viewModelScope, so it is cancelled when the ViewModel is cleared,
        // and the map and file operations run on the IO dispatcher.
        viewModelScope.launch {
            withContext(Dispatchers.IO){
                // remove gives back the cached path, or null when the URL was never cached; in
                // that case nothing is saved or deleted.
                val pathFile = AttachmentUtil.fileMap.remove(downloadUrl)
                if(pathFile != null){
                    // The whole map is saved after the removal, so the stored copy drops the entry
                    // even when the file itself is kept because it lies outside the download
                    // folder.
                    AttachmentUtil.saveAttachmentLocalPath(AttachmentUtil.fileMap)
                    // only delete files that live in the attachment download folder
                    if(pathFile.startsWith(AttachmentUpDownloadService.attachmentDownloadPath)){
                        FileUtils.deleteFile(pathFile)
                    }
                }
            }
        }
    }
}
