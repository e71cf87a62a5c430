package com.cysavan.presentation.ui.base

/**
 * The steps a fragment runs when it loads, and its visibility callbacks.
 */
interface IFragment {
    /**
     * BaseFragment calls initView, initData, initListener, then requestData after the view is
     * created.
     */
    fun initView()
    fun refreshView()
    fun initListener()
    fun initData()
    fun requestData()
    fun onVisible()
    fun onInVisible()
}
