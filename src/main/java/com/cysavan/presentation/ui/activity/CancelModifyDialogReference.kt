/*
 * Property reference to the activity's cancelModifyDialog, built on the Kotlin runtime's mutable
 * property reference class so reads and writes through it go straight to the activity's property.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.ui.widget.dialog.CancelConferenceDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

class CancelModifyDialogReference(activity:ConferenceModifyActivity):MutablePropertyReference0Impl(activity,ConferenceModifyActivity::class.java,
    "cancelModifyDialog","getCancelModifyDialog()Lcom/cysavan/presentation/ui/widget/dialog/CancelConferenceDialog;",0){
    override fun get(): Any? {
        return (receiver as ConferenceModifyActivity).cancelModifyDialog
    }

    /**
     * Null passes the cast; any other type throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as ConferenceModifyActivity).cancelModifyDialog = value as (CancelConferenceDialog?)
    }
}
