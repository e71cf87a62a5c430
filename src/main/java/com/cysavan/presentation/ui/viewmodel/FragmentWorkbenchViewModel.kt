/*
 * Passes start, pause and cancel requests to the shared DownloadManager and republishes progress
 * received through update as LiveData for the UI to observe.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.download.DownloadInfo
import com.cysavan.publiclib.download.DownloadManager
import com.cysavan.publiclib.download.UpdateListener

class FragmentWorkbenchViewModel : BaseViewModel() , UpdateListener {

    val liveData = MutableLiveData<DownloadInfo>()

    /**
     * 启动下载
     */
    fun startDownload(url:String){
        DownloadManager.getInstance().download(url)
    }

    /**
     * 暂停下载
     */
    fun pauseDownload(url:String){
        DownloadManager.getInstance().pauseDownload(url)
    }

    /**
     * 取消下载
     */
    fun cancelDownload(info:DownloadInfo){
        DownloadManager.getInstance().cancelDownload(info)
    }

    override fun update(info: DownloadInfo) {
        // postValue lets update run off the main thread; values posted in quick succession may
        // merge so that only the latest reaches observers.
        liveData.postValue(info)
    }
}
