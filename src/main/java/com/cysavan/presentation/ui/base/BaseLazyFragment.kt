/*
 * Base fragment that inflates layoutId and runs initView, initData, initListener and requestData,
 * in that order. The isNeedLoad flag picks when this happens. With lazyLoad true the flag starts
 * false, so tryLoad in onViewCreated does nothing and the first onResume runs the sequence once
 * and sets the flag. After that, every new view runs it again through tryLoad. With lazyLoad false
 * the flag starts true, so the sequence runs on each view creation and lazyLoad never does. The
 * fragment also keeps its hidden state across recreation and reports page start and end to
 * analytics.
 */
package com.cysavan.presentation.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.miriren.common.utils.XLog
import com.umeng.analytics.MobclickAgent

/**
 * @ClassName:      [BaseLazyFragment]
 * @Description:    封装Fragment
 *
 */
abstract class BaseLazyFragment(lazyLoad: Boolean = true) : Fragment(), IFragment {
    open var TAG: String = javaClass.simpleName
    /**
     * Inverted from lazyLoad. Once true it stays true, so the lazy path runs at most once per
     * instance.
     */
    private var isNeedLoad = !lazyLoad

    //是否是修复销毁引起的重建
    private val stateSaveIsHidden = "STATE_SAVE_IS_HIDDEN"

    override fun initView() {}
    override fun refreshView() {}
    override fun initListener() {
    }

    override fun initData() {}
    override fun requestData() {}
    override fun onVisible() {}
    override fun onInVisible() {}

    abstract val layoutId: Int

    /**
     * 懒加载
     */
    open fun lazyLoad() {
        if (!isNeedLoad) {
            XLog.i(TAG, "lazyLoad")
            initView()
            initData()
            initListener()
            requestData()
            isNeedLoad = true
        }
    }

    /**
     * 尝试请求数据
     */
    open fun tryLoad() {
        if (isNeedLoad) {
            XLog.i(TAG, "tryLoad")
            initView()
            initData()
            initListener()
            requestData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the hidden flag saved in onSaveInstanceState, so a recreated fragment keeps the
        // visibility it had. commitAllowingStateLoss does not throw if state has already been
        // saved.
        if (savedInstanceState != null) {
            val isSupportHidden = savedInstanceState.getBoolean(stateSaveIsHidden)
            @Suppress("DEPRECATION")
            val ft = parentFragmentManager.beginTransaction()
            if (isSupportHidden) {
                ft.hide(this)
            } else {
                ft.show(this)
            }
            ft.commitAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this.TAG)
    }

    override fun onResume() {
        super.onResume()
        // Loading comes before onPageStart, so the first resume of a lazy fragment fills its view
        // before the page is reported.
        lazyLoad()
        MobclickAgent.onPageStart(this.TAG)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(stateSaveIsHidden, isHidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tryLoad()
    }


    /**
     * @param useSystemBack true 时交给 Activity 默认返回处理，false 时执行 callback
     * @param callback      处理回调
     *
     * @description:    处理返回键
     */
    fun setOnHandleBackPressed(
        useSystemBack: Boolean = true,
        callback: (() -> Unit)? = null
    ) {
        // When useSystemBack is true, the callback disables itself for the re-dispatch so the
        // dispatcher skips it and reaches the next handler or the Activity default. It then
        // re-enables itself for the next press.
        val t = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (useSystemBack) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                } else {
                    callback?.invoke()
                }
            }
        }
        // Registered with the fragment as lifecycle owner, so it only acts while the fragment is
        // started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, t)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
