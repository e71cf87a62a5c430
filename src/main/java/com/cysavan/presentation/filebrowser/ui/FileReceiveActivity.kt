/*
 * Lists the files received during a call, taken from the setting manager's channelDir, and opens a
 * tapped file in another app. The listing is read synchronously in initData with folders filtered
 * out, and nothing here refreshes it later.
 */
package com.cysavan.presentation.filebrowser.ui

import android.content.ActivityNotFoundException
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.utils.FileBrowserUtils
import com.cysavan.presentation.filebrowser.utils.OpenFile
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.MediumBoldTextView

/**
 * 通话中收到的文件：列出通话目录里的文件，点击用其他应用打开
 */
class FileReceiveActivity : BaseActivity() {

    override var TAG = "FileReceiveActivity"

    private val mAdapter = FileEntityAdapter()

    override fun getLayoutId(): Int = R.layout.activity_file_list

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).setText(R.string.receive_file)
        findViewById<RecyclerView>(R.id.rv_file_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_file_list).adapter = mAdapter
    }

    override fun initData() {
        val dir = LeiaBoxUtils.getSettingManager().channelDir
        // getFileListByDirPath gives an empty list for a missing or unreadable folder, so the
        // empty view shows in that case.
        val files = FileBrowserUtils.getFileListByDirPath(dir).filter { !it.isDirectory }
        mAdapter.setList(files)
        findViewById<TextView>(R.id.tv_file_path).text = dir
        findViewById<TextView>(R.id.tv_file_empty).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        // The toolbar back button closes this screen directly, unlike the picker, which climbs
        // folders first.
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )
        mAdapter.setOnItemClickListener { _, _, position ->
            val path = mAdapter.data[position].path
            try {
                // OpenFile picks a MIME type from the extension and grants read access through a
                // FileProvider URI; if no app handles it, startActivity throws and a toast is
                // shown.
                startActivity(OpenFile.openFiles(this, path))
            } catch (e: ActivityNotFoundException) {
                XLog.e(TAG, "no app for %s", path)
                ToastUtils.show(R.string.not_available_app_to_view_file)
            }
        }
    }
}
