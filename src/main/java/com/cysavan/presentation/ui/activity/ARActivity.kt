/*
 * Hosts an AR scene drawn on a camera surface, in one of two modes chosen by the "ar_create"
 * extra. In create mode the camera opens with no item, and the user can place, remove and clear
 * markers, take snapshots and, on leaving, name the saved AR data directory. In view mode a passed
 * ARItem is opened, its images are shown in a banner and the floating controls are hidden. The
 * ARViewModel owns the camera and the markers, while ARLayout forwards its button events here
 * through a SlamMarkEventListener. A local incoming-call broadcast, registered in initData and
 * unregistered in onDestroy, finishes the activity.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.entity.SlamMarkNotify
import com.cysavan.mediaengine.vslam.ARItem
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ARViewModel
import com.cysavan.presentation.ui.widget.media.ARLayout
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo

import java.io.File

import me.jessyan.autosize.internal.CancelAdapt

class ARActivity : BaseActivity(), CancelAdapt {
    override var TAG="ARActivity"
    /**
     * Filled in initData from the logged-in account, and passed to every removeMarker call.
     */
    private var userId="";
    /**
     * Copied from the "ar_create" extra. It decides whether onFree shows the rename dialog and is
     * handed to closeCamera in onDestroy.
     */
    private  var needSave=false
    private val mViewModel: ARViewModel by lazy {
        ViewModelProvider(this)[ARViewModel::class.java]
    }

    /**
     * Assigned in initData and unregistered in onDestroy, so onDestroy relies on initData having
     * run first.
     */
    private lateinit var receiver: BroadcastReceiver
    @SuppressLint("SourceLockedOrientationActivity")
    private fun adapterShortEdgesScreen() {
        XLog.i(TAG,"adapterShortEdgesScreen")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    private fun initWindowAttributes() {
        val window = window
        val attributes = window.attributes
        // ORs the new flags onto the existing ones so earlier flags survive. The window stays on,
        // lays out full screen, shows over the lock screen and wakes the device.
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        window.attributes = attributes
    }



    override fun initData() {
        // Registering the ViewModel as an observer lets it react to this activity's lifecycle
        // events.
        lifecycle.addObserver(mViewModel)
        receiver = MyReceiver()
        val uid = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
        userId=uid;
        // The same action string is matched in MyReceiver.onReceive.
        val intentFilter = IntentFilter("miriren.broadcast.receive_incoming_call.action")
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, intentFilter)

    }

    override fun initListener() {
            findViewById<ARLayout>(R.id.rl_slam).setEventListener(object :ARLayout.SlamMarkEventListener{
                override fun saveSlamScene() {
                    // The callback writes the bitmap into the photo directory, creating it first
                    // if needed. The file name is the current epoch milliseconds followed by
                    // "snapshot.jpg", so repeated snapshots do not overwrite each other.
                    mViewModel.takePicture(object :IMediaEngine.TakePicture{
                        override fun onTakePicture(bitmap: Bitmap?) {
                            val dir = File(LeiaBoxUtils.getSettingManager().photoDir)
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            val snapshot = LeiaBoxUtils.getSettingManager().photoDir + File.separator + System.currentTimeMillis() + "snapshot.jpg"

                            XLog.i(TAG,"slamSnapshot: $snapshot")
                            val file = File(snapshot)
                            try {
                                bitmap.let {
                                    ImageUtils.saveBitmapToFile(LeiaBoxUtils.getContext(), bitmap, true, file)
                                    ToastUtils.show(R.string.label_save_file_success)
                                }
                            }catch (e:Exception){
                                XLog.e(TAG, "保存Slam场景异常: ${e.localizedMessage}")
                                ToastUtils.show("保存Slam场景异常: ${e.localizedMessage}")
                            }finally {
                                // Runs whether the save succeeded or threw, so the bitmap is
                                // recycled after this callback and must not be kept by anyone
                                // else.
                                if(bitmap!=null&&!bitmap.isRecycled){
                                    bitmap.recycle()
                                }
                            }
                        }

                    })
                }

                override fun selectPhoto() {
                    // The request code 667 is the one onActivityResult checks for.
                    sendImageMessage(667)
                }

                override fun addSlamMark(notify: SlamMarkNotify) {
                    mViewModel.addMarker(notify)
                }

                override fun removeMark() {
                    // clearMark calls the same method with true instead of false.
                    mViewModel.removeMarker(userId,false)
                }

                override fun onFree() {
                   // In create mode, leaving goes through the rename dialog, which finishes the
                   // activity itself. In view mode it finishes at once.
                   if(needSave){
                       //显示保存AR数据的重命名弹框
                      showRenameDialog()
                   } else {
                       finish()
                   }
                }

                override fun clearMark() {
                    mViewModel.removeMarker(userId,true)
                }
            })

    }

    override fun initView() {
        // The launching intent must carry a Boolean under "ar_create". A missing extra makes the
        // cast of null to Boolean throw.
        needSave =
            intent.extras?.get("ar_create") as Boolean
        findViewById<ARLayout>(R.id.rl_slam).needCreate = needSave
        findViewById<SurfaceView>(R.id.surface)
            .holder.addCallback(mViewModel.getCallback(this))
        if (needSave) {
            findViewById<ARLayout>(R.id.rl_slam).let {
                mViewModel.openCamera(this, null, ARLayout.SlamTrackingStateListener(it))
            }
        } else {
            findViewById<ARLayout>(R.id.rl_slam).hideFloatCtrlView()
            // View mode also requires an ARItem under "ar_item". Its image paths feed the banner,
            // and the item itself is given to openCamera.
            val arItem: ARItem = intent.extras?.get("ar_item") as ARItem
            findViewById<ARLayout>(R.id.rl_slam).initBanner(arItem.imgPathList)
            findViewById<ARLayout>(R.id.rl_slam).let {
                mViewModel.openCamera(this, arItem, ARLayout.SlamTrackingStateListener(it))
            }
        }
        DeviceUtil.switchStatusBar(this, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker started by selectPhoto with a successful result is handled. Only the
        // first selected photo is used.
        if (requestCode == 667 && resultCode == RESULT_OK) {
            val photos: ArrayList<Photo>? =
                data?.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS)
            if (photos != null) {
                XLog.i(TAG, "slam select imgPath: %s", photos[0].uri)
                if (photos[0].uri != null) {
                    // If the URI cannot be turned into a file, the layout's image is left
                    // unchanged.
                    val file: File? = FileUtils.uriToFile(photos[0].uri, this)
                    if (file != null) {
                        findViewById<ARLayout>(R.id.rl_slam).setImageFile(file.absolutePath)
                        XLog.i(TAG, "slam select imgPath: %s", file.absolutePath)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are applied before super.onCreate, and the cutout mode after it.
        initWindowAttributes()
        super.onCreate(savedInstanceState)
        adapterShortEdgesScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
        // needSave is false here when the rename dialog was cancelled, because cancelBtn clears it
        // before finishing.
        mViewModel.closeCamera(needSave)
        findViewById<ARLayout>(R.id.rl_slam).destroyBanner()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver)
    }

    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action is ignored.
            when (intent?.action) {
                "miriren.broadcast.receive_incoming_call.action" -> {
                    XLog.i(TAG, "RECEIVE_INCOMING_CALL_ACTION")
                    finish()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ar
    }
    fun sendImageMessage(requestCode:Int) {
            // The file provider authority is built from the package name. The chosen photos come
            // back through onActivityResult with the given request code.
            EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setFileProviderAuthority(LeiaBoxUtils.getContext().packageName + ".fileprovider")
                .setCleanMenu(false).setPuzzleMenu(false)
                .start(requestCode)
    }
    fun showRenameDialog() {
         // The current directory name is prefilled with the cursor at its end, so confirming
         // without editing leaves the directory as it is.
         val name = mViewModel.getCurrentDirName()
         val builder = AlertDialog.Builder(this)
         val layoutInflater = this.layoutInflater
         val inflate = layoutInflater.inflate(R.layout.dialog_rename_dialog, null)
         val cancelBtn: Button = inflate.findViewById(R.id.btn_cancel)
         val edName: AppCompatEditText = inflate.findViewById(R.id.ed_name)
         val confirmBtn: Button = inflate.findViewById(R.id.btn_confirm)
         edName.setText(name)
         edName.setSelection(name.length)
         val dialog = builder.create()
         // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
         // visible.
         dialog.window?.setBackgroundDrawable(ColorDrawable(0))
         dialog.setView(inflate)
         confirmBtn.setOnClickListener(View.OnClickListener { view: View? ->
             var trim = edName.text.toString().trim()
             // Blank input does nothing and keeps the dialog open.
             if (trim.isNotEmpty()) {
                 if (trim == name) {
                     dialog.dismiss()
                     finish()
                     return@OnClickListener
                 }
                 // A name with special characters is rejected with a toast, and the dialog stays
                 // open.
                 if(StringUtils.checkSpecialCharacter(trim)){
                     ToastUtils.show(R.string.special_character)
                     return@OnClickListener
                 }
                 val settingManager = LeiaBoxUtils.getSettingManager()
                 val arDataDir = File(settingManager.arDataDir)
                 if (!arDataDir.exists()) {
                     arDataDir.mkdirs()
                 }
                 val file = File(LeiaBoxUtils.getSettingManager().arDataDir + File.separator + trim)
                 // An existing target name is rejected without overwriting it. The user can type
                 // another name.
                 if (file.exists()) {
                     ToastUtils.show(R.string.file_exists)
                 } else {
                     val oldPath = File(LeiaBoxUtils.getSettingManager().arDataDir + File.separator + name)
                     // The directory under arDataDir is moved from the old name to the new one.
                     // The ViewModel is then told the new name before the activity finishes.
                     oldPath.renameTo(file)
                     mViewModel.setCurrentDirName(trim)
                     dialog.dismiss()
                     finish()
                 }
             }
         })
         cancelBtn.setOnClickListener(View.OnClickListener { v: View? ->
             needSave=false;
             dialog.dismiss()
             finish()
         })
         dialog.show()
         val window = dialog.window
         // The size must be set after show to take effect here. It is 320 by 214 dp, converted to
         // pixels.
         window?.setLayout(DensityUtil.dp2px(320f), DensityUtil.dp2px(214f))
    }


}
