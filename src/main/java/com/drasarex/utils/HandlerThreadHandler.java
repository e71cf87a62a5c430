package com.drasarex.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/*
 * Handler 线程绑定
 */
public class HandlerThreadHandler extends Handler {
	private static final String TAG = "HandlerThreadHandler";

	/**
	 * constructor
	 */
	private HandlerThreadHandler(Looper looper) {
		super(looper);
	}

	/**
	 * constructor
	 */
	private HandlerThreadHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}

	/**
	 * create a new instance running on still lived thread
	 */
	public static final HandlerThreadHandler createHandler() {
		return createHandler(TAG);
	}

	/**
	 * create a new instance running on still lived thread
	 */
	public static final HandlerThreadHandler createHandler(final Callback callback) {
		return createHandler(TAG, callback);
	}

	/**
	 * create a new instance running on still lived thread
	 * 
	 * @param name thread name
	 */
	public static final HandlerThreadHandler createHandler(final String name) {
		final HandlerThread thread = new HandlerThread(name);
		// The thread must be started before getLooper, which blocks until the looper exists; the
		// thread lives until its looper is quit.
		thread.start();
		return new HandlerThreadHandler(thread.getLooper());
	}

	/**
	 * create a new instance running on still lived thread
	 * 
	 * @param name thread name
	 * @param callback message handler will be called
	 */
	public static final HandlerThreadHandler createHandler(final String name,
			final Callback callback) {
		final HandlerThread thread = new HandlerThread(name);
		thread.start();
		return new HandlerThreadHandler(thread.getLooper(), callback);
	}

}
