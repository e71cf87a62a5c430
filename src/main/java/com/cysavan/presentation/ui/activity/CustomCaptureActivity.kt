/*
 * Runs a barcode scanner screen. A CaptureManager bound to the layout's DecoratedBarcodeView does
 * the camera decoding, and the activity forwards each lifecycle and permission callback to it. The
 * user can switch the torch with the flash icon or choose a gallery image instead. Choosing an
 * image first requests storage permissions in a main-thread coroutine, then opens an image picker
 * under request code 2. The picked file's path is decoded on an RxJava IO thread, and the decoded
 * string goes back to the caller as the "parseCode" extra with RESULT_OK before the activity
 * finishes.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.NavigatorBack
import com.cysavan.presentation.utils.StatusBarUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.Utils.CodeUtils

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CustomCaptureActivity : FragmentActivity() {

    /**
     * Tag passed to every XLog call in this activity.
     */
    private var TAG = "CustomCaptureActivity"

    private var handler: Handler? = null
    /**
     * Created in onCreate and then dereferenced with !! in onDestroy, onPause, onResume,
     * onSaveInstanceState and onRequestPermissionsResult, so those overrides rely on onCreate
     * having assigned it first.
     */
    private var capture: CaptureManager? = null

    override fun onBackPressed() {
        super.onBackPressed()
        NavigatorBack.navigateBackCommon(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags and the status bar are set before super.onCreate and setContentView, so the
        // window is configured before any content is attached.
        initWindowAttributes()
        setStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        handler = Handler(mainLooper)

        capture = CaptureManager( this, findViewById<DecoratedBarcodeView>(R.id.zxing_scanner))
        // initializeFromIntent reads the scan settings from the launching intent and restores any
        // saved state, and decode() then starts scanning with those settings.
        if (intent != null ) {
            capture!!.initializeFromIntent(intent, savedInstanceState)
            capture!!.decode()
        }
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture!!.onDestroy()
        // Passing null removes every pending callback and message on this handler, so none of them
        // run after the activity is destroyed.
        handler?.removeCallbacksAndMessages(null)

    }

    override fun onPause() {
        super.onPause()
        capture!!.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture!!.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    override fun onResume() {
        super.onResume()
        capture!!.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture!!.onSaveInstanceState(outState)
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun initListener(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(NavigationFinishClickListener(this))
        findViewById<ImageView>(R.id.iv_flash_light).setOnClickListener (object :View.OnClickListener{
            override fun onClick(view: View) {
                // Flips the icon's selected state, and the next line passes the new state to
                // setTorchEnable, so "selected" means "torch on". For example, tapping an
                // unselected icon selects it and calls setTorchEnable(true).
                findViewById<ImageView>(R.id.iv_flash_light)?.let {
                    it.isSelected = !findViewById<ImageView>(R.id.iv_flash_light).isSelected
                }
                capture?.setTorchEnable(findViewById<ImageView>(R.id.iv_flash_light).isSelected)
            }
        })
        findViewById<ImageView>(R.id.iv_photo).setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkExternalStoragePermissions()
            }
        })
    }

    private fun initWindowAttributes() {
        val attributes = window.attributes
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        window.attributes = attributes
    }

    private fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.transparencyBar(this)
        }
    }

    private fun checkExternalStoragePermissions() {
        // Both read and write access to external storage are requested together before the gallery
        // opens.
        var permissions = arrayOf<String>(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

        CoroutineScope(Dispatchers.Main).launch {
            try{
                // startPhotoCode runs only if this call returns without throwing
                // InlineRequestPermissionException. If it throws, the refusal toast is shown and
                // the picker is never opened.
                requestPermissionsForResult(this@CustomCaptureActivity, *permissions)
                startPhotoCode()
            }catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint))
            }
        }
    }

    private fun startPhotoCode() {
        val photoCodeIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).apply {
            setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
        }
        startActivityForResult(photoCodeIntent, 2)
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with non-null data and request code 2 reaches parsePhoto. A cancelled
        // pick or any other request code is ignored, and the scanner stays open.
        if (resultCode == RESULT_OK) {
            if (data == null)  return
            when (requestCode) {
                2 -> {
                    parsePhoto(data)
                }
            }
        }
    }

    private fun parsePhoto(data: Intent) {
        val path: String = FileUtils.getImagePath(this, data)
        XLog.d(TAG, "path:$path")
        // If no file path can be resolved from the picked image, the method returns without a
        // toast and without a result.
        if (TextUtils.isEmpty(path)) return;
        // parseCode runs on the IO scheduler, and its result is observed on the main thread, where
        // setResult and finish are called. The emitter never signals completion, so onComplete is
        // left empty.
        io.reactivex.Observable.create<String> { emitter ->
            val parseResult = CodeUtils.parseCode(path)
            emitter.onNext(parseResult)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<String> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(parseResult: String) {
                        XLog.i(TAG, "parseResult:$parseResult")
                        val payload = Intent()
                        // The caller reads the decoded text under the key "parseCode".
                        payload.putExtra("parseCode", parseResult)
                        setResult(Activity.RESULT_OK, payload)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        // A decoding failure only shows a toast. The activity stays open so the
                        // user can scan or pick again.
                        ToastUtils.show(R.string.identify_result_error)
                    }
                })
    }
}
