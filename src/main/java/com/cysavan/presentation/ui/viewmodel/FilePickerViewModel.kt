/*
 * Lists the files of a directory on an IO thread and posts the list to the "path_notify"
 * LiveDataBus channel. The list is wrapped in a ReqResult whose status is set to 1. Before any
 * work starts, it checks that external storage is mounted; if not, it shows a toast and posts
 * nothing. Results therefore reach observers only through the bus, never as a return value.
 */
package com.cysavan.presentation.ui.viewmodel

import android.annotation.SuppressLint
import android.os.Environment
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.filebrowser.utils.FileBrowserUtils
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FilePickerViewModel : BaseViewModel() {

    @SuppressLint("CheckResult")
    fun getFilePath(fileAbsolutePath: String) {
        // When storage is unmounted the method returns early, so "path_notify" observers get no
        // update at all, not even a failure result.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            ToastUtils.show(R.string.not_available)
            return
        }
        // subscribeOn(Schedulers.io()) makes this block, and so the directory listing, run off the
        // main thread.
        Observable.create<String> { e ->
            val fileList = getFileList(fileAbsolutePath)
            val result = ReqResult<ArrayList<FileEntity>>()
            // Status 1 is set on every result built here; this block has no other status path.
            result.status = 1
            result.data = fileList
            LiveDataBus.get("path_notify").postValue(result)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * 获取文件集合
     *
     * @param path
     * 路径
     */
    private fun getFileList(path: String): ArrayList<FileEntity> {
        // The listing is done entirely by FileBrowserUtils.getFileListByDirPath for the given
        // path.
        return FileBrowserUtils.getFileListByDirPath(path)
    }
}
