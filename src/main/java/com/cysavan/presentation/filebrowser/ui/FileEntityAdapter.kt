/*
 * Binds each FileEntity to an item_file_entity row and shows its name, adding a trailing slash for
 * folders so they stand apart from files.
 */
package com.cysavan.presentation.filebrowser.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.entity.FileEntity

/**
 * 文件列表：文件夹名后加 "/"
 */
class FileEntityAdapter : BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_file_entity) {
    override fun convert(holder: BaseViewHolder, item: FileEntity) {
        holder.setText(R.id.tv_file_name, if (item.isDirectory) item.name + "/" else item.name)
    }
}
