// Stand-in for EasyPhotos (com.huantansheng.easyphotos), which no registry serves: the album and
// camera are the system's own picker and camera, reached through EasyPhotosActivity, and the
// picked picture comes back under RESULT_PHOTOS as the library returns it.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    /**
     * isShowCamera and imageEngine are ignored, unlike the library.
     */
    public static Builder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new Builder(activity, false);
    }

    public static Builder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new Builder(activity, false);
    }

    public static Builder createCamera(Activity activity, boolean useWidth) {
        return new Builder(activity, true);
    }
}
