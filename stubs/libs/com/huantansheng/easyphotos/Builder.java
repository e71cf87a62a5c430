// Stand-in for EasyPhotos' Builder (com.huantansheng.easyphotos), which no registry serves: only
// the options the code sets; the menus it turns off do not exist here.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class Builder {
    private final Activity activity;
    private final boolean camera;
    private String fileProviderAuthority;

    Builder(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public Builder setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
        return this;
    }

    public Builder setCleanMenu(boolean show) {
        return this;
    }

    public Builder setPuzzleMenu(boolean show) {
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, EasyPhotosActivity.class);
        intent.putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera);
        intent.putExtra(EasyPhotosActivity.EXTRA_AUTHORITY, fileProviderAuthority);
        activity.startActivityForResult(intent, requestCode);
    }
}
