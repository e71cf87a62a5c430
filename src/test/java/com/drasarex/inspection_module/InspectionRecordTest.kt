/*
 * Robolectric tests of the inspection module's recording flow, run against the in-memory
 * InspectionServer. Setup starts the server, opens the database through DaoManager and waits until
 * the view model has loaded the app configuration into Constants. savedRecord drives one recording
 * through the view model and RecordUtil. The tests then query it by day and topic, or open the
 * list screen to upload it, checking the server's copy and the database row. The server, the
 * database session and the single InspectVM are state shared by the helpers, and each step waits
 * on LiveData through await before the next.
 */
package com.drasarex.inspection_module

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.stubs.inspection.InspectionServer
import com.drasarex.inspection_module.bean.InspectRecord
import com.drasarex.inspection_module.core.Constants
import com.drasarex.inspection_module.db.DaoManager
import com.drasarex.inspection_module.model.InspectVM
import com.drasarex.inspection_module.ui.activity.InspectionListActivity
import com.drasarex.inspection_module.utils.RecordUtil
import com.drasarex.inspection_module.utils.TimeUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InspectionRecordTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var vm: InspectVM

    @Before
    fun start() {
        InspectionServer.start()
        // as InspectionMainActivity opens the database and reads the server's configuration
        DaoManager.getInstance().init(app)
        vm = InspectVM()
        vm.getAppConfig_2()
        // Later queries need the configuration, so setup blocks here until Constants.appConfig is
        // non-null or await times out.
        await { Constants.appConfig }
    }

    @After
    fun stop() {
        // The refusal flag lives in the server, not in the test instance, so resetting it keeps
        // one refusing test from failing the next.
        InspectionServer.setUploadsRefused(false)
    }

    /**
     * Polls up to 500 times: each round idles the main looper so posted LiveData updates run,
     * returns the first non-null value, and otherwise sleeps 10 ms. That gives about 5 seconds of
     * sleep before the AssertionError.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** A recording on topic 1, created on the server and saved when it ends, as the recording screen does. */
    private fun savedRecord(): InspectRecord {
        // The record starts with uploadStatus 1, the value the failure test expects to remain
        // after a refused upload; 4 is the value checked after a successful upload.
        vm.addInspectRecord(InspectRecord().apply { name = "patrol"; topicId = 1L; uploadStatus = 1 })
        // Waits for the record handed back through addRecordLiveData before starting, since the
        // file name and later lookups use its id.
        val record = RecordUtil.startRecord(await { vm.addRecordLiveData.value })
        RecordUtil.newRecord(record)
        val video = File(app.getExternalFilesDir(null), "patrol-${record.id}.mp4")
        // 2048 bytes counting 0..127, -128..-1 and repeating; the upload test checks the server
        // object for exactly this size.
        video.writeBytes(ByteArray(2048) { it.toByte() })
        // The 12 given to endRecord is what the query test expects back as duration "12".
        RecordUtil.saveRecord(RecordUtil.endRecord(record, 12), video.path, vm)
        await { vm.updateRecordLiveData.value }
        return record
    }

    private fun query(topicId: Long, day: String): List<InspectRecord> {
        // Clearing the LiveData first stops await from returning the previous query's result.
        vm.inspectionQueryLiveData.value = null
        // The same day is passed as both ends of the range, so only that day's records come back.
        vm.queryInspectionList(1, topicId, -1, day, day)
        return await { vm.inspectionQueryLiveData.value }
    }

    @Test
    fun savedRecordIsListedForItsDayAndTopicOnly() {
        val record = savedRecord()
        val day = TimeUtil.getFormatDate(record.startTimeLong)
        assertTrue(query(1, day).any { it.id == record.id && it.duration == "12" })
        assertTrue(query(2, day).none { it.id == record.id })
        // 86_400_000 ms is one day, so this queries the day before the record started and must not
        // find it.
        assertTrue(query(1, TimeUtil.getFormatDate(record.startTimeLong - 86_400_000)).none { it.id == record.id })
    }

    private fun openListToUpload(record: InspectRecord): InspectionListActivity {
        // Robolectric reports permissions as denied until they are granted, so the storage and
        // audio permissions are granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        // The uploadRecordId extra names the saved record; both upload tests then watch that
        // record.
        val intent = Intent(app, InspectionListActivity::class.java).putExtra("uploadRecordId", record.id!!)
        // setup() takes the activity through create, start and resume, so whatever upload it
        // starts on opening has begun by the time this returns.
        return Robolectric.buildActivity(InspectionListActivity::class.java, intent).setup().get()
    }

    /** The record as the database holds it, not as cached by the session. */
    private fun stored(record: InspectRecord): InspectRecord {
        // Clearing the session drops cached entities, so load reads the row from the database
        // again.
        DaoManager.getInstance().session.clear()
        return DaoManager.getInstance().session.inspectRecordDao.load(record.id)
    }

    @Test
    fun uploadReachesServerAndMarksRecordUploaded() {
        val record = savedRecord()
        openListToUpload(record)
        // Polls the server until the record reports uploadStatus 4, the uploaded state.
        await { InspectionServer.record(record.id!!).takeIf { it["uploadStatus"].asInt == 4 } }
        val key = InspectionServer.record(record.id!!)["videoUrl"].asString
        // The object stored under the record's videoUrl key must hold all 2048 bytes written by
        // savedRecord.
        assertEquals(2048, InspectionServer.`object`(key).size)
        assertEquals(4, stored(record).uploadStatus)
    }

    @Test
    fun failedUploadLeavesRecordPending() {
        val record = savedRecord()
        // The refusal is set before the list opens, because opening the list starts the upload.
        InspectionServer.setUploadsRefused(true)
        val list = openListToUpload(record)
        val rows = list.findViewById<RecyclerView>(R.id.inspect_list_recycler_view)!!
        // the newest record is the first row
        await {
            // The view holder is null until the RecyclerView has laid out its rows, so await keeps
            // retrying until the row's upload state reads 上传失败.
            rows.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<TextView>(R.id.item_inspect_list_upload_state)?.text?.takeIf { it == "上传失败" }
        }
        // After the refused upload, both the server's copy and the database row must still hold
        // status 1.
        assertEquals(1, InspectionServer.record(record.id!!)["uploadStatus"].asInt)
        assertEquals(1, stored(record).uploadStatus)
    }
}
