package com.cysavan.publiclib.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One repeating timer for the app; a new interval replaces the one running.
 */
public class RxTimerUtil {

    private static Disposable sDisposable;

    /**
     * Calls next.doNext with 0, 1, 2 ... every milliseconds on the main thread until cancel.
     */
    public static void interval(long milliseconds, IRxNext next) {
        // Disposes the running timer first, so at most one runs.
        cancel();
        // The first value comes after one full period, not at once. Ticks come on the computation
        // scheduler and are moved to the main thread.
        sDisposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next::doNext);
    }

    public static void cancel() {
        if (sDisposable != null && !sDisposable.isDisposed()) {
            sDisposable.dispose();
        }
        sDisposable = null;
    }

    public interface IRxNext {
        void doNext(long number);
    }
}
