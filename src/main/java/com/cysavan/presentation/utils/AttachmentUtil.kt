/*
 * Keeps attachment bookkeeping in process-wide concurrent maps: local file paths, download and
 * upload states, and upload lists grouped by key. Only the path map is persisted. It is loaded
 * from a private JSON file when the object is first accessed, and it is written back only when a
 * caller passes it to saveAttachmentLocalPath. The upload helpers look through every grouped list
 * for the first attachment with a matching fid and then change only that list.
 */
package com.cysavan.presentation.utils

import android.content.Context
import com.google.gson.Gson
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.widget.AttachmentLayout
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.concurrent.ConcurrentHashMap

object AttachmentUtil {
    private const val TAG = "AttachmentUtil"
    /**
     * The same private file name is used for reading and writing, so the JSON that
     * saveAttachmentLocalPath writes is what the next process start reads.
     */
    private const val attachmentFileName = "attachment_info.data"

    //附件本地路径，启动时从本地文件读取
    var fileMap: ConcurrentHashMap<String, String> = getAttachmentLocalPath()

    //下载附件状态
    var downloadFileStatus =
        ConcurrentHashMap<String, AttachmentLayout.AttachmentStatus>()
    //待上传附件列表
    var uploadMap = ConcurrentHashMap<String, MutableList<EntityOuterClass.Entity.AttachmentInfo>>()
    //上传附件状态
    var uploadFileStatus =
        ConcurrentHashMap<String, AttachmentLayout.AttachmentStatus>()

    /**
     * If the file is missing, unreadable or not valid JSON, the exception is caught and an empty
     * map is returned. An empty file makes Gson return null, which fails Kotlin's non-null check,
     * so that case also falls through to the empty map.
     */
    fun getAttachmentLocalPath(): ConcurrentHashMap<String, String> {
        var bufferedReader: BufferedReader? = null
        return try {
            val fileInputStream =
                LeiaBoxUtils.getContext().openFileInput(attachmentFileName)
            bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
            val stringBuilder = StringBuilder()
            // readLine drops line breaks, so the lines are joined with no separator. JSON does not
            // depend on those breaks.
            var read = bufferedReader.readLine()
            while (read != null) {
                stringBuilder.append(read)
                XLog.e(TAG, "readLine = %s", read)
                read = bufferedReader.readLine()
            }
            // Only the raw ConcurrentHashMap class is given to Gson, so the value types are not
            // checked against String here.
            val conferenceEntity: ConcurrentHashMap<String, String> =
                Gson().fromJson<ConcurrentHashMap<String, String>>(
                    stringBuilder.toString(),
                    ConcurrentHashMap::class.java
                )
            conferenceEntity
        } catch (e: Exception) {
            e.printStackTrace()
            ConcurrentHashMap()
        } finally {
            try {
                // Closing the reader also closes the stream opened above. It is skipped when
                // openFileInput failed before the reader was made.
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Runs under the object's lock, so two saves cannot write the file at the same time.
     */
    @Synchronized
    fun saveAttachmentLocalPath(map: MutableMap<String, String>) {
        val json = Gson().toJson(map)
        var bufferedWriter: BufferedWriter? = null
        try {
            val fileOutputStream =
                LeiaBoxUtils.getContext().openFileOutput(
                    attachmentFileName,
                    Context.MODE_PRIVATE
                )
            bufferedWriter =
                BufferedWriter(OutputStreamWriter(fileOutputStream))
            bufferedWriter.write(json)
            bufferedWriter.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bufferedWriter?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 删除上传附件信息
     */
    fun deleteUploadAttachment(fid: String) {
        for ((key, value) in uploadMap) {
            // Only the first matching entry is removed. After it is found the loop stops, so
            // matches in other lists or later in the same list stay.
            val remove = value.find { it.fid == fid }
            if (remove != null) {
                value.remove(remove)
                // This puts the same list object back under the same key. The removal above has
                // already changed that list in place.
                uploadMap[key] = value
                break
            }
        }
    }

    /**
     * 修改上传附件名字
     */
    fun updateNameUploadAttachment(fid: String, newName: String) {
        for ((key, value) in uploadMap) {
            val remove = value.find { it.fid == fid }
            if (remove != null) {
                // Protobuf messages cannot be changed, so a renamed copy is built and swapped into
                // the found entry's slot. The list keeps its order.
                val attachmentInfo = remove.toBuilder()
                attachmentInfo.name = newName
                val infoChange = attachmentInfo.build()
                val indexOf = value.indexOf(remove)
                value[indexOf] = infoChange
                uploadMap[key] = value
                break
            }
        }
    }
}
