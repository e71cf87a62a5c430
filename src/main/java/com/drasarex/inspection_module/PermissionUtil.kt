/*
 * Runs an Android runtime permission request in steps, keeping all request state in companion
 * fields shared across calls. The caller first calls checkPermissions on the main thread, which
 * drops already granted permissions and either reports success at once or asks the caller to show
 * a rationale. The caller then calls requestPermissions with its Activity and passes the
 * Activity's result to onRequestPermissionResult. That method sorts the denials by whether a
 * rationale may still be shown and reports each group through the weakly held callback. A new
 * checkPermissions call overwrites the stored state, so only one request is tracked at a time.
 */
package com.drasarex.inspection_module

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.core.content.ContextCompat
import com.cysavan.publiclib.utils.IntentUtils
import java.lang.ref.WeakReference

class PermissionUtil {
    companion object {
        val instance: PermissionUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PermissionUtil()
        }
        private var TAG = this.javaClass.simpleName


        val cameraPermission = arrayOf(Manifest.permission.CAMERA)
        val recordAudioPermission = arrayOf(Manifest.permission.RECORD_AUDIO)
        val pushPermission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val locationPermission = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val calendarPermission = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

        /**
         * Held weakly so a finished screen can be collected; if it has been, every later outcome
         * is dropped because get() returns null.
         */
        private lateinit var mPermissionResultCallBack: WeakReference<PermissionResultCallBack>
        /**
         * After needToRequest this holds only the permissions not yet granted, in the same order
         * as mPermissionListNeedReq.
         */
        private var mPermissions: Array<String?>? = null
        private var mRequestCode = 0
        private var mPermissionListNeedReq: MutableList<MyPermissionInfo>? = null
        /**
         * Set by requestPermissions and read when results arrive, to ask whether a rationale
         * should be shown.
         */
        private var mActivity: WeakReference<Activity>? = null

        fun checkPermissions(
            context: Context?,
            permissions: Array<String?>?,
            requestCode: Int,
            callBack: PermissionResultCallBack
        ) {
            // Throws off the main thread, since the shared fields below are plain unguarded vars.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw  RuntimeException("request permission only can run in MainThread!")
            }
            // An empty array returns without firing any callback, while a null one carries on.
            if (permissions != null && permissions.isEmpty()) {
                return
            }
            mPermissionResultCallBack = WeakReference(callBack)
            // Before Android 6.0 permissions are granted at install time, so success is reported
            // without checking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                onGranted()
                return
            }
            mPermissions = permissions
            mRequestCode = requestCode
            mPermissionListNeedReq = ArrayList()
            // If any permission is missing, the caller shows a rationale and must then call
            // requestPermissions to start the system dialog.
            if (needToRequest(context)) {
                callBack.showRationaleForPermission()
            } else {
                onGranted()
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        fun onRequestPermissionResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            if (requestCode == mRequestCode) {
                // Starts true only when results exist, so an empty result array never counts as
                // granted.
                var granted = grantResults.isNotEmpty()
                val hasShowRationalePermissionList: MutableList<MyPermissionInfo> =
                    ArrayList()
                val noShowRationalePermissionList: MutableList<MyPermissionInfo> =
                    ArrayList()
                // Index i of the results matches index i of mPermissionListNeedReq because
                // mPermissions was built from that list in order. For example, with [CAMERA,
                // RECORD_AUDIO] requested and results [GRANTED, DENIED], only RECORD_AUDIO is
                // sorted and granted ends false.
                for (i in permissions.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // If the Activity has been collected, this defaults to true and the denial
                        // is treated as one that can still be explained.
                        mPermissionListNeedReq!![i].isRationalNeed =
                            mActivity?.get()?.shouldShowRequestPermissionRationale(
                                mPermissionListNeedReq!![i].name
                            ) ?: true
                        if (mPermissionListNeedReq!![i].isRationalNeed) {
                            hasShowRationalePermissionList.add(mPermissionListNeedReq!![i])
                        } else {
                            noShowRationalePermissionList.add(mPermissionListNeedReq!![i])
                        }
                        granted = false
                    }
                }
                // Both groups can be reported for one result, and onGranted runs only if no entry
                // was denied.
                if (hasShowRationalePermissionList.size != 0) {
                    showRational(hasShowRationalePermissionList)
                }
                if (noShowRationalePermissionList.size != 0) {
                    onDenied(noShowRationalePermissionList)
                }
                if (granted) {
                    onGranted()
                }
            }
        }


        // Collects the not yet granted permissions and narrows mPermissions down to them
        private fun needToRequest(context: Context?): Boolean {
            // Fails on a null context. A null entry is checked as an empty string.
            for (permission in mPermissions!!) {
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        permission ?: ""
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    val myPermissionInfo = MyPermissionInfo()
                    myPermissionInfo.name = permission ?: ""
                    mPermissionListNeedReq!!.add(myPermissionInfo)
                }
            }
            if (mPermissionListNeedReq!!.size > 0) {
                // Rebuilds the array so that requestPermissions asks only for what is missing, in
                // list order.
                mPermissions = Array(mPermissionListNeedReq!!.size) { "" }
                for (i in mPermissionListNeedReq!!.indices) {
                    mPermissions!![i] = mPermissionListNeedReq!![i].name
                }
                return true
            }
            return false
        }

        /**
         * A stateless check of the given permissions that reads and changes none of the shared
         * request fields.
         */
        fun needToRequest(context: Context?, permissions: Array<String>): Boolean {
            val needToRequestPermissions: MutableList<MyPermissionInfo> = ArrayList()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    val myPermissionInfo = MyPermissionInfo()
                    myPermissionInfo.name = permission
                    needToRequestPermissions.add(myPermissionInfo)
                }
            }
            return needToRequestPermissions.size > 0
        }

        /**
         * Requires checkPermissions to have set mPermissions first. Below Android 6.0 it does
         * nothing.
         */
        fun requestPermissions(context: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mActivity = WeakReference(context)
                WeakReference(context).get()?.requestPermissions(mPermissions!!, mRequestCode)
            }
        }

        /**
         * Reports denied permissions for which the Activity says a rationale should still be
         * shown.
         */
        private fun showRational(list: List<MyPermissionInfo>?) {
            list?.let {
                if (it.isNotEmpty()) {
                    val permission = Array(it.size) { "" }
                    for (i in it.indices)
                        permission[i] = it[i].name
                    mPermissionResultCallBack.get()?.showDeniedForPermission(
                        permission
                    )
                }
            }
        }

        /**
         * Reports denied permissions for which the Activity says no rationale should be shown, or
         * the Activity was gone.
         */
        private fun onDenied(list: List<MyPermissionInfo>?) {
            list?.let {
                if (it.isNotEmpty()) {
                    val permission = Array(it.size) { "" }
                    for (i in it.indices)
                        permission[i] = it[i].name
                    val iDeniedCount: Int = permission.size

                    if (iDeniedCount != 0) {
                        mPermissionResultCallBack.get()?.showNeverAskForPermission(permission)
                    }
                }
            }
        }

        private fun onGranted() {
            mPermissionResultCallBack.get()?.onPermissionGranted()
        }

        /**
         * Opens this app's details screen in system settings. The new-task flag lets a
         * non-Activity context start it, and the intent starts only if IntentUtils reports it as
         * available.
         */
        fun skipAppIfo(context: Context) {
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", context.packageName, null)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                localIntent.action = Intent.ACTION_VIEW
                localIntent.setClassName(
                    "com.android.settings",
                    "com.android.setting.InstalledAppDetails"
                )
                localIntent.putExtra(
                    "com.android.settings.ApplicationPkgName",
                    context.packageName
                )
            }
            if (IntentUtils.isIntentAvailable(
                    context,
                    localIntent
                )
            ) context.startActivity(localIntent)
        }
    }

    /**
     * onPermissionGranted can come from either step and showRationaleForPermission only from
     * checkPermissions. The two denial methods come only from results and may both fire for one
     * result.
     */
    interface PermissionResultCallBack {
        fun onPermissionGranted()
        fun showDeniedForPermission(permissions: Array<String>)
        fun showNeverAskForPermission(permissions: Array<String>)
        fun showRationaleForPermission()
    }

    class MyPermissionInfo {
        var name: String = ""
        /**
         * Defaults to true and is overwritten only for denied entries in
         * onRequestPermissionResult.
         */
        var isRationalNeed = true
    }
}
