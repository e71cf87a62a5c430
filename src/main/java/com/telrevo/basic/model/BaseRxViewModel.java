/*
 * ViewModel base that collects Rx subscriptions in one CompositeDisposable and exposes a loading
 * flag as LiveData. BTObserver adds and removes its Disposable here, and onCleared disposes
 * whatever is still held.
 */
package com.telrevo.basic.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class BaseRxViewModel extends ViewModel {

    private CompositeDisposable mDisposables;
    private MutableLiveData<Boolean> showLoading;

    public BaseRxViewModel(){
        mDisposables = new CompositeDisposable();
        showLoading = new MutableLiveData<Boolean>();
    }

    public void addDisposable(Disposable disposable){
        mDisposables.add(disposable);
    }

    public void removeDisposable(Disposable disposable){
        mDisposables.remove(disposable);
    }

    public MutableLiveData<Boolean> getShowLoading(){
        return showLoading;
    }

    @Override
    public void onCleared() {
        // clear disposes every remaining subscription yet leaves the container usable.
        mDisposables.clear();
    }

}
