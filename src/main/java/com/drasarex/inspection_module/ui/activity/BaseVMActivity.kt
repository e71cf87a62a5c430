/*
 * Base activity that ties a subclass's ViewBinding and ViewModel to a loading dialog, status bar
 * styling and a runtime permission check. onCreate fixes the order: status bar, binding, dialog,
 * ViewModel lookup, setContentView, then process, initParams, initView and initViewObservable, and
 * last the permission check. Dialog changes only happen while isStateEnable is true, so no
 * fragment transaction runs after state is saved. initData runs only from onPermissionGranted,
 * while a denial or a never-ask result finishes the activity with a toast.
 */
package com.drasarex.inspection_module.ui.activity

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import com.drasarex.inspection_module.PermissionUtil
import com.drasarex.inspection_module.R
import com.drasarex.inspection_module.utils.StatusBarUtil
import com.miriren.common.utils.XLog
import com.cysavan.publiclib.toast.ToastUtils
import com.telrevo.basic.model.BaseRxViewModel
import com.telrevo.basic.view.CommonLoadingDialog
import com.telrevo.basic.vm.IBaseView

/**
 * 封装 ViewBinding、ViewModel、加载框与权限请求的基础Activity
 */
abstract class BaseVMActivity<T : ViewBinding, E : BaseRxViewModel> : AppCompatActivity(),
    PermissionUtil.PermissionResultCallBack, IBaseView {
    /**
     * Stays null until onCreate, so showLoading and hideLoading do nothing if they are called
     * earlier.
     */
    var loadingDialog: CommonLoadingDialog? = null

    // onStart/onResume 时为 true，onSaveInstanceState/onStop 时为 false，为 false 时不操作加载框
    var isStateEnable = false
    /**
     * Both lateinit fields are set in onCreate; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: E
    lateinit var viewBinding: T
    /**
     * Checked together under permissionReqCode at the end of onCreate.
     */
    private val permissions = arrayOf<String?>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
    )

    /**
     * 系统权限请求 code
     */
    private var permissionReqCode = 1000

    /**
     * 是否需要进行隐私协议检测
     *
     *
     * true 需要，false 不需要
     *
     * @return
     */
    fun isNotNeedPrivacyCheck(): Boolean {
        return true
    }

    /**
     * 设置状态栏背景状态
     */
    fun setStatusBar() {
        // Below API 23 nothing is styled. With the default overrides (full screen and light mode
        // both true), the bar becomes transparent with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //23
            if (isUseFullScreenMode()) {
                StatusBarUtil.transparencyBar(this)
            } else {
                StatusBarUtil.setStatusBarColor(this, setStatusBarColor())
            }
            if (isUserLightMode()) {
                StatusBarUtil.setLightStatusBar(this, true, isUseFullScreenMode())
            }
        }
    }

    /**
     * 设置状态栏颜色
     */
    fun setStatusBarColor(): Int {
        return R.color.white
    }

    /**
     * 设置状态栏字体黑色
     */
    fun isUserLightMode(): Boolean {
        return true
    }

    /**
     * 是否开启全屏
     */
    fun isUseFullScreenMode(): Boolean {
        return true
    }

    /**
     * 初始化View的代码写在这个方法中
     */
    override fun initView() {}

    /**
     * 获取activity context
     */
    fun getContext(): Context {
        return this
    }

    abstract fun generatorViewBinding(): T
    abstract fun getViewModelClass(): Class<E>
    fun showLoading() {
        // The isAdded check keeps the dialog from being shown twice.
        if (loadingDialog != null && !loadingDialog!!.isAdded && isStateEnable) {
            loadingDialog!!.show(supportFragmentManager, null)
        }
    }

    fun onSwitchToBackground() {
        // Passing true moves the whole task back, even when this activity is not the task root.
        moveTaskToBack(true)
        XLog.i(BaseVMActivity::class.java.simpleName, "焦点记录应用转换到后台运行")
        ToastUtils.show("焦点记录应用转换到后台运行")
    }

    fun hideLoading() {
        if (loadingDialog != null && loadingDialog!!.isAdded && isStateEnable) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XLog.i(TAG, "onCreate")
        // 沉浸式 状态栏 设置
        setStatusBar()
        // The binding must be inflated here because setContentView uses its root.
        viewBinding = generatorViewBinding()
        loadingDialog = CommonLoadingDialog()
        // The ViewModel is scoped to this activity, so it outlives configuration changes.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        setContentView(viewBinding!!.root)
        // This runs after setContentView, so child 0 of the content frame is the binding root.
        process()
        initParams()
        initView()
        // Must follow the viewModel assignment, because it observes the viewModel's LiveData.
        initViewObservable()
        //请求权限
        PermissionUtil.checkPermissions(
            applicationContext,
            permissions,
            permissionReqCode,
            this
        )
    }

    /**
     * 如果触发某一个 ViewModel 的 通用LiveData . UI 应该在这里监听 状态 以做出相应响应
     */
    public override fun initViewObservable() {
        // The activity is the lifecycle owner, so values arrive only while it is started. The
        // isStateEnable check also drops any value that arrives after onSaveInstanceState.
        viewModel!!.getShowLoading().observe(this,
            Observer<Boolean> { aBoolean: Boolean ->
                if (isStateEnable) {
                    try {
                        // 需要显示且未显示时显示，其余情况关闭
                        if (aBoolean && !loadingDialog!!.isAdded) {
                            loadingDialog!!.show(supportFragmentManager, null)
                        } else {
                            loadingDialog!!.dismiss()
                        }
                    } catch (ex: Exception) {
                        // A failure in show or dismiss is printed and swallowed, so it never
                        // crashes the activity.
                        ex.printStackTrace()
                    }
                }
            })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionUtil was given this activity as its callback in onCreate, so the result comes
        // back through the methods below.
        PermissionUtil.onRequestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionGranted() {
        XLog.i(TAG, "onPermissionGranted")
        initData()
    }

    override fun showDeniedForPermission(permissions: Array<String>) {
        XLog.i(TAG, "showDeniedForPermission")
        // Denial closes the page; initData never runs for it.
        finish()
        ToastUtils.show(R.string.permission_denied)
    }

    override fun showNeverAskForPermission(permissions: Array<String>) {
        XLog.i(TAG, "showNeverAskForPermission")
        finish()
        ToastUtils.show(R.string.permission_never_ask_again)
    }

    override fun showRationaleForPermission() {
        XLog.i(TAG, "showRationaleForPermission")
        // The request is repeated right away, with no rationale UI shown first.
        PermissionUtil.requestPermissions(this)
    }

    /**
     * 初始化数据
     */
    override fun initData() {}

    /**
     * 初始化一些页面启动参数
     */
    override fun initParams() {}

    override fun onResume() {
        // The flag is set before super.onResume, so dialog work triggered during resume is
        // allowed.
        isStateEnable = true
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        isStateEnable = false
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        isStateEnable = true
        // Each start overrides the color chosen by setStatusBar in onCreate with transparent.
        StatusBarUtil.setStatusBarColor(this, R.color.transparent)
    }

    override fun onStop() {
        isStateEnable = false
        super.onStop()
    }

    /**
     * This is initialized at construction, so onCreate can log with it. It defaults to the runtime
     * subclass's simple name, and subclasses may override it.
     */
    open var TAG: String = javaClass.simpleName

    /**
     * 让内容根布局适配系统窗口
     */
    fun process() {
        // android.R.id.content is the frame that holds the view passed to setContentView.
        val contentView: ViewGroup = findViewById<View>(android.R.id.content) as ViewGroup
        val rootView = contentView.getChildAt(0)
        // The safe call covers a content frame with no child.
        rootView?.setFitsSystemWindows(true)
    }
}
