/*
 * Stores, per user, a comma-joined list of invite entries in one private SharedPreferences file
 * under NEW_CORP_READED + "_" + userId. Each entry is either an inviteId or "inviteId_state".
 * getNewCorpReadedList splits the stored string back into a list. setNewCorpReadedState replaces
 * or merges entries, then rewrites the whole string. One instance, built from the application
 * context, is shared through getInstance.
 */
package com.cysavan.publiclib.utils

import android.content.Context
import android.content.SharedPreferences
import com.miriren.common.utils.XLog

class SpUtilNewCorp private constructor(context: Context) {
    private val TAG = "SpUtilNewCorp"
    private val readedMsgSpref: SharedPreferences
    /**
     * Created once in init and reused for every write.
     */
    private val readedMsgEditor: SharedPreferences.Editor //编辑对象

    init {
        readedMsgSpref = context.getSharedPreferences(SP_READED_MEG, Context.MODE_PRIVATE)
        readedMsgEditor = readedMsgSpref.edit()
        readedMsgEditor.apply()
    }

    //获取已读操作的列表
    fun getNewCorpReadedList(userId: String): ArrayList<String> {
        val readedList = ArrayList<String>()
        var inviteIdStr = readedMsgSpref.getString(NEW_CORP_READED + "_" + userId, "")
        XLog.i(TAG, "inviteIdStr:$inviteIdStr")
        // Saved strings end with a comma, so "a_1,b_2," splits into [a_1, b_2, ""], including a
        // trailing empty entry; an empty string gives an empty list.
        if (inviteIdStr!!.length > 0) {
            if (inviteIdStr.contains(",")) {
                readedList.addAll(mutableListOf(*inviteIdStr.split(",".toRegex()).toTypedArray()))
            } else {
                readedList.add(inviteIdStr)
            }
        }
        return readedList
    }

    //设置已读状态(inviteId和状态一起保存)
    fun setNewCorpReadedState(isUpdateAll: Boolean, inviteIdAndStates: ArrayList<String>, userId: String) {
        val reeadingList = ArrayList<String>()
        val tempList = StringBuffer()

        if (isUpdateAll) {
            //重新设置已读列表
            reeadingList.addAll(inviteIdAndStates)
        } else {
            //获取之前已读的列表
            for (inviteIdAndState in getNewCorpReadedList(userId)) {
                // Previous entries are copied without duplicates; the trailing empty entry is kept
                // here but dropped on save.
                if (!reeadingList.contains(inviteIdAndState)) {
                    reeadingList.add(inviteIdAndState)
                }
            }
            for (inviteIdAndState in inviteIdAndStates) {
                if (inviteIdAndState.length == 0) continue
                //分割inviteId_state 获取inviteId
                val inviteId =
                    if (inviteIdAndState.contains("_")) inviteIdAndState.split("_")[0] else inviteIdAndState
                val inviteIdList = ArrayList<String>()
                for (inviteIdAndStateInList in reeadingList) {
                    var inviteIdInList = inviteIdAndStateInList
                    if (inviteIdInList.contains("_")) {
                        inviteIdInList = inviteIdInList.split("_")[0]
                    }
                    inviteIdList.add(inviteIdInList)
                }
                // Entries are matched by the part before "_", and only the first entry with that
                // inviteId is checked.
                val indexOfInviteId = inviteIdList.indexOf(inviteId)
                if (indexOfInviteId == -1) {
                    reeadingList.add(inviteIdAndState)
                } else {
                    // Stored "7_2" plus new "7_1" replaces it with "7_1". Stored "7_1" plus new
                    // "7_3" appends, leaving both entries in the list.
                    if (reeadingList[indexOfInviteId].contains("_") &&
                        reeadingList[indexOfInviteId].split("_")[1] == "2") {
                        reeadingList[indexOfInviteId] = inviteIdAndState
                    } else {
                        reeadingList.add(inviteIdAndState)
                    }
                }
            }
        }
        //保存操作过的
        for (inviteIdAndState in reeadingList) {
            // Empty entries are skipped, and each kept entry gets a trailing comma, so [a_1, b_2]
            // becomes "a_1,b_2,".
            if (inviteIdAndState.length > 0) {
                tempList.append(inviteIdAndState)
                tempList.append(",")
            }
        }

        //保存到SP
        readedMsgEditor.putString(NEW_CORP_READED + "_" + userId, tempList.toString())
        // apply writes to disk asynchronously, and the in-memory value is visible to the next read
        // at once.
        readedMsgEditor.apply() //提交
    }

    companion object {
        private const val SP_READED_MEG = "readedMsgSpref_spref"
        private var spUtil: SpUtilNewCorp? = null
        const val NEW_CORP_READED = "readedNewCorp"

        /**
         * Only the first call's context is used, and later contexts are ignored.
         */
        fun getInstance(context: Context): SpUtilNewCorp {
            if (spUtil == null) {
                synchronized(SpUtilNewCorp::class.java) {
                    if (spUtil == null) {
                        spUtil = SpUtilNewCorp(context.applicationContext)
                    }
                }
            }
            return spUtil!!
        }
    }
}
