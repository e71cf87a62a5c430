/*
 * Lets the user walk the external storage tree and pick one file. showDir records the current
 * folder, shows its path and asks FilePickerViewModel to list it. The listing comes back on the
 * "path_notify" bus, replaces the adapter's contents and toggles the empty view. Tapping a folder
 * goes down into it, and tapping a file returns its absolute path as the "path" extra with
 * RESULT_OK. Back climbs one level at a time until the root, then closes the screen.
 */
package com.cysavan.presentation.filebrowser.ui

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.entity.FileEntity
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.FilePickerViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.widget.MediumBoldTextView
import java.io.File

/**
 * 文件浏览器：从存储根目录逐级进入，点中文件后以 "path" 返回（请求码 444）
 */
class FilePickerActivity : BaseActivity() {

    override var TAG = "FilePickerActivity"

    private val mRootDir: File = Environment.getExternalStorageDirectory()
    /**
     * Holds the folder on screen so onBackPressed knows where to climb from; it starts at the
     * root.
     */
    private var mCurDir: File = mRootDir
    private val mAdapter = FileEntityAdapter()
    /**
     * Built on first use, which is the first showDir call made from initData.
     */
    private val mViewModel by lazy { ViewModelProvider(this).get(FilePickerViewModel::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_file_list

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).setText(R.string.send_file)
        findViewById<RecyclerView>(R.id.rv_file_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_file_list).adapter = mAdapter
    }

    override fun initData() {
        // The observer is registered before showDir(mRootDir) runs, so the reply to the first
        // listing has a subscriber; a null result shows as an empty list.
        LiveDataBus.get("path_notify").observe(this, Observer<ReqResult<ArrayList<FileEntity>>> { result ->
            val files = result?.data ?: arrayListOf()
            mAdapter.setList(files)
            findViewById<TextView>(R.id.tv_file_empty).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        })
        showDir(mRootDir)
    }

    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener { onBackPressed() }
        mAdapter.setOnItemClickListener { _, _, position ->
            val entity = mAdapter.data[position]
            if (entity.isDirectory) {
                showDir(entity.file)
            } else {
                XLog.i(TAG, "picked: %s", entity.path)
                setResult(Activity.RESULT_OK, Intent().putExtra("path", entity.path))
                finish()
            }
        }
    }

    /**
     * 目录内容由 FilePickerViewModel 在后台读取，经 "path_notify" 送回
     */
    private fun showDir(dir: File) {
        mCurDir = dir
        findViewById<TextView>(R.id.tv_file_path).text = dir.absolutePath
        mViewModel.getFilePath(dir.absolutePath)
    }

    /**
     * 不在根目录时返回上一级
     */
    override fun onBackPressed() {
        val parent = mCurDir.parentFile
        // File equality compares paths, so climbing stops at the root even when the root has a
        // parent folder.
        if (mCurDir != mRootDir && parent != null) {
            showDir(parent)
        } else {
            super.onBackPressed()
        }
    }
}
