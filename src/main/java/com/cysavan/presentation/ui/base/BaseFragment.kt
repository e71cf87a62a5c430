/*
 * Inflates layoutId and, once the view exists, runs initView, initData, initListener and
 * requestData in that order. Hiding or showing the fragment through its fragment manager calls
 * onInVisible or onVisible. Resume and pause start and end an analytics page named TAG.
 */
package com.cysavan.presentation.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent

/**
 * @ClassName:      [BaseFragment]
 * @Description:    封装Fragment，视图创建后立即加载
 *
 */
abstract class BaseFragment : Fragment(), IFragment {
    open var TAG: String = javaClass.simpleName

    abstract val layoutId: Int

    override fun initView() {}
    override fun refreshView() {}
    override fun initListener() {}
    override fun initData() {}
    override fun requestData() {}
    override fun onVisible() {}
    override fun onInVisible() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
        requestData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) onInVisible() else onVisible()
    }

    override fun onResume() {
        super.onResume()
        // A subclass that overrides TAG changes the page name that is reported here and in
        // onPause.
        MobclickAgent.onPageStart(TAG)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(TAG)
    }
}
