// Stand-in for EasyPhotos' PreviewActivity (com.huantansheng.easyphotos.ui), which no registry serves: the
// stand-in album has no such screen; the class exists for the code that names it.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;

public class PreviewActivity extends Activity {
}
