package com.telrevo.basic.vm;

/**
 * Set-up steps of a screen: start parameters, views, observers of its view model, data.
 */
public interface IBaseView {
    void initParams();

    void initView();

    void initViewObservable();

    void initData();
}
