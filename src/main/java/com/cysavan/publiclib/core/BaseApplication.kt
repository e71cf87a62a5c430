package com.cysavan.publiclib.core

import android.app.Application
import kotlin.properties.Delegates

open class BaseApplication : Application() {
    companion object {
        // Set once the application is created; reading it earlier throws
        var instance: BaseApplication by Delegates.notNull()

        fun instance(): BaseApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned after super.onCreate(), so code running inside Application's own startup still
        // cannot read instance.
        instance = this
    }
}
