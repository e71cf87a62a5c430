/*
 * Finishes an activity with a fixed exit animation pair. Two variants first set an OK result, so
 * the calling activity's result callback fires.
 */
package com.cysavan.presentation.navigation

import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.cysavan.miriren.R

class NavigatorBack {

    companion object {

        /**
         * A null activity does nothing. The animation override is called right after finishing so
         * it replaces the default exit animation.
         */
        fun navigateBackCommon(context: Activity?) {
            context?.apply {
                ActivityCompat.finishAfterTransition(this)
                this.overridePendingTransition(R.anim.activity_out_enter, R.anim.activity_out_exit)
            }
        }

        /**
         * Returns the cropped image's path under the "path" extra. setResult runs before
         * finishing, because a result set after finish is not delivered.
         */
        fun navigateBackFromCropImageActivity(context: Activity?, path: String) {
            context?.apply {
                val intent: Intent = Intent()
                intent.putExtra("path", path)

                setResult(Activity.RESULT_OK, intent)
                navigateBackCommon(this)
            }
        }

        /**
         * Sends an OK result with an empty intent, so the caller only learns that the user
         * confirmed.
         */
        fun navigateBackFromSettingResolution(context: Activity?) {
            context?.apply {
                val intent: Intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                navigateBackCommon(this)
            }
        }
    }
}
