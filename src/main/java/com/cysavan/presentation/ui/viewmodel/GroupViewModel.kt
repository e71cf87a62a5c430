/*
 * Reads group names and renames groups through the group manager. Reading runs synchronously on
 * the caller's thread, while renaming runs on the IO dispatcher.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupViewModel : BaseViewModel() {

    fun getName(id: String): String {
        val groupInfo = LeiaBoxUtils.getGroupManager().getGroupInfo(id.toString())
        return groupInfo.name
    }

    fun updateGroupName(id: String, name: String) {
        // The launch is tied to viewModelScope, so it is cancelled when the ViewModel is cleared,
        // and the caller gets no result or error back.
        viewModelScope.launch {
            withContext(Dispatchers.IO){
                LeiaBoxUtils.getGroupManager().updateGroup(id.toString(),name)
            }
        }
    }
}
