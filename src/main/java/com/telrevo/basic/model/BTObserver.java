/*
 * Base RxJava observer that ties each subscription to a BaseRxViewModel and turns every error into
 * a BTError for subclasses. onSubscribe stores the Disposable and registers it with the view
 * model, so clearing the view model disposes pending work. onComplete removes it again, which
 * relies on onSubscribe having run first. Subclasses implement onNext and onError(BTError).
 */
package com.telrevo.basic.model;

import com.google.gson.JsonSyntaxException;
import com.telrevo.basic.http.BTError;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

/**
 * 基础Rxjava Observer
 */

public abstract class BTObserver<T> implements Observer<T> {

    private BaseRxViewModel baseViewModel;
    private Disposable mDisposable;

    public BTObserver(BaseRxViewModel baseViewModel){
        this.baseViewModel = baseViewModel;
    }

    @Override
    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
        mDisposable = d;
        baseViewModel.addDisposable(d);
    }

    @Override
    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
        // A BTError passes through unchanged; any other throwable is wrapped with a message from
        // getErrorMsg and code "0", so subclasses only handle one error type.
        if(e instanceof BTError){
            onError((BTError) e);
        }else{
            onError(new BTError(getErrorMsg(e),"0",""));
        }
    }

    @Override
    public void onComplete() {
        baseViewModel.removeDisposable(mDisposable);
    }

    public abstract void onError(BTError error);

    /**
     * Maps a throwable to a user-facing message by its type, testing branches in order.
     * ConnectException extends SocketException, so its branch must stay ahead of the
     * SocketException one or it would get the timeout message.
     */
    public static String getErrorMsg(Throwable e) {
        String msg;
        if (e instanceof UnknownHostException) {
            msg = "服务异常，请稍后再试";
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            final int code = httpException.code();
            // Other HTTP codes, e.g. 500, keep the exception's own message; only 504, 502 and 404
            // are replaced below.
            msg = httpException.getMessage();
            if (code == 504) {
                msg = "网络不给力";
            }
            if (code == 502 || code == 404) {
                msg = "服务器异常，请稍后再试";
            }
        } else if (e instanceof ConnectException) {
            msg = "连接异常";
        } else if (e instanceof SocketTimeoutException || e instanceof SocketException) {
            msg = "连接超时";
        } else if (e instanceof NumberFormatException || e instanceof IllegalArgumentException || e instanceof JsonSyntaxException) {
            msg = "数据解析错误";
        } else if (e instanceof SSLHandshakeException){
            msg = "证书错误";
        }else {
            msg = "未知错误";
        }
        return msg;
    }
}
