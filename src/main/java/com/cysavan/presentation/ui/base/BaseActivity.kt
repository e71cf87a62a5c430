/*
 * Sets the layout and runs the setup hooks in a fixed order, and each screen also acts as a
 * main-thread coroutine scope. onCreate calls initialize, which applies getLayoutId before
 * initView, initData, initListener and requestData, so every hook can find its views. Resume and
 * pause keep isResume in step and report the screen to the analytics SDK.
 */
package com.cysavan.presentation.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * @ClassName:      [BaseActivity]
 * @Description:    封装Activity：设置布局后依次执行 initView、initData、initListener、requestData
 *
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    open var TAG: String = javaClass.simpleName

    /** True while the activity is resumed (in front) */
    var isResume = false

    abstract fun getLayoutId(): Int

    open fun initView() {}
    open fun refreshView() {}
    open fun initListener() {}
    open fun initData() {}
    open fun requestData() {}
    open fun onSwitchToForeground() {}
    open fun onSwitchToBackground() {
        // Sends the whole task to the back instead of finishing this screen.
        moveTaskToBack(true)
    }

    /** Finishes this screen once delayMills milliseconds have passed. */
    open fun finishedDelay(delayMills: Int) {
        window.decorView.postDelayed({ finish() }, delayMills.toLong())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    open fun initialize() {
        setContentView(getLayoutId())
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the delegated MainScope so coroutines launched on this activity stop with it.
        cancel()
    }
}
