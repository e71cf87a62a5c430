/*
 * Forwards each picture-taken callback to the UI thread, passing it to PictureTakeRunnable with
 * the image URL first and the local path second.
 */
package com.drasarex.inspection_module.ui.activity

class MarkRecordPictureListener(val activity: InspectionMainActivity) :
    InspectionMainActivity.OnPictureTakeListener {
    override fun onPictureTake(localPath: String?, imageUrl: String?) {
        activity.runOnUiThread(PictureTakeRunnable(this, imageUrl, localPath))
    }
}
