// Stand-in for MaterialFilePicker (com.nbsp.materialfilepicker), which no registry serves: only the
// builder members the code calls. start() opens the system's document picker in place of the
// library's own file browser, so the two browser options have nothing to act on.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean hiddenFiles) {
        return this;
    }

    /**
     * The chosen file comes back to the activity's onActivityResult under the request code.
     */
    public void start() {
        // Returns a content URI in getData, not the library's file-path extra.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
