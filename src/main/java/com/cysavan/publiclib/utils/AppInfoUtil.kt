/*
 * Helpers that read the app's version name and pass a local APK file to the system installer.
 * installApk chooses how to share the file by SDK level. On O and later it first checks that this
 * app may request installs, and if not it opens that settings screen through
 * startInstallPermissionSettingActivity and stops. On N and later it shares the file as a
 * FileProvider content URI with read permission. Below N it uses a plain file URI typed by
 * getMIMEType. The install intent is started from AppManager's current activity.
 */
package com.cysavan.publiclib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.miriren.common.utils.XLog
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.toast.ToastUtils
import java.io.File
import java.util.Locale

class AppInfoUtil {
    companion object {

        const val TAG = "AppInfoUtil"

        /**
         * 获取Mime-Type
         * @param file
         * @return
         */
        private fun getMIMEType(file: File): String? {
            val name = file.name
            //获取后缀名前的分隔符"."在name中的位置。
            val dotIndex = name.lastIndexOf(".")
            //获取文件后缀名
            val end = name.substring(dotIndex + 1)
            // For "app.APK" the extension is "apk" after lowercasing. With no dot, dotIndex is -1
            // and the whole name is used as the extension. Returns null when the extension has no
            // known type.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end.toLowerCase(Locale.getDefault()))
        }

        /**
         * @return 是否有可以打开Http协议的应用
         */
        private fun hasApplication(context: Context): Boolean {
            val packageManager = context.packageManager
            val intent = Intent(Intent.ACTION_VIEW)
            // True when at least one activity can resolve a VIEW intent on an http URI.
            intent.data = Uri.parse("http://")
            val list = packageManager
                .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            return list != null && !list.isEmpty()
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        private fun startInstallPermissionSettingActivity(activity: Activity?) {
            val context = LeiaBoxUtils.getContext()
            val uri = Uri.parse("package:" + (context.packageName))
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Nothing is started when activity is null, and request code 10086 comes back to that
            // activity's onActivityResult.
            activity?.startActivityForResult(intent, 10086)
        }

        /**
         * 获取当前版本名称
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun getVersionName(): String {
            val context = LeiaBoxUtils.getContext()
            // Gives an empty string when versionName is null and throws NameNotFoundException if
            // the package lookup fails.
            return context.packageManager
                .getPackageInfo(LeiaBoxUtils.getContext().packageName, 0).versionName ?: ""
        }

        fun installApk(acticity: Activity?, path: String) {

            XLog.i(TAG, "installApk")
            val file = File(path)
            // When no file exists at path, the method returns without a log, toast or intent.
            if (file.exists()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The installer is started from this activity, not from the acticity argument,
                // which only opens the settings screen.
                val activity = AppManager.getAppManager().currentActivity()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    XLog.e(TAG, "installApk router one")
                    val contentResolver = LeiaBoxUtils.getContext().packageManager?.canRequestPackageInstalls()
                    // Without install permission the user gets the settings screen and a toast,
                    // and this call ends, so installApk has to be called again after permission is
                    // granted.
                    if (!contentResolver!!) {
                        startInstallPermissionSettingActivity(acticity)
                        ToastUtils.show("请设置允许安装未知来源")
                        return
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val contentUri = FileProvider.getUriForFile(
                        LeiaBoxUtils.getContext(),
                        LeiaBoxUtils.getContext().packageName + ".fileprovider",
                        file
                    )
                    val type = LeiaBoxUtils.getContext().getContentResolver()?.getType(contentUri)
                    // The type comes from the content resolver and may be null.
                    intent.setDataAndType(contentUri, type)

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    XLog.e(TAG, "installApk router two")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val contentUri = FileProvider.getUriForFile(
                        LeiaBoxUtils.getContext(),
                        LeiaBoxUtils.getContext().packageName + ".fileprovider",
                        file
                    )
                    val type = LeiaBoxUtils.getContext().getContentResolver()?.getType(contentUri)
                    intent.setDataAndType(contentUri, type)
                } else {
                    XLog.e(TAG, "installApk router three")

                    // Below N a raw file URI is used, typed from the file extension.
                    intent.setDataAndType(Uri.fromFile(file), getMIMEType(file))
                }
                // Any failure to start, including a null current activity or no matching
                // installer, is caught and shown as a toast.
                try {
                    activity!!.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.show("没有找到打开此类文件的程序")
                }
            }
        }
    }
}
