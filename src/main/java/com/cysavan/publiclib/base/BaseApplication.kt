/*
 * Keeps one process-wide Application reference, which onCreate sets, and passes it to
 * LeiaBoxUtils.
 */
package com.cysavan.publiclib.base

import android.app.Application

import androidx.annotation.NonNull

import com.cysavan.publiclib.utils.LeiaBoxUtils

import java.util.Objects

open class BaseApplication : Application() {


    override fun onCreate() {
        super.onCreate()
        setApplication(this)

    }

    companion object {

        private lateinit var sInstance: Application

        val instance: Application
            get() {
                Objects.requireNonNull(sInstance, "please inherit BaseApplication or call setApplication.")
                return sInstance
            }

        /**
         * Synchronized on the companion. This call also initializes LeiaBoxUtils, which
         * GlobalConstant needs before its first access.
         */
        @Synchronized
        fun setApplication(@NonNull application: Application) {
            sInstance = application
            LeiaBoxUtils.init(application)
        }
    }
}
