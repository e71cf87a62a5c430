package com.telrevo.basic.http;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxUtil {

    private RxUtil() {
    }

    /**
     * Requests run on the io scheduler, results come back on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn sets where the request runs, observeOn where downstream sees the results;
        // use it through compose.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
