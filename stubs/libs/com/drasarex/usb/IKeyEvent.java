// Stand-in for the UVC camera driver's key callback (com.drasarex.usb), which no registry serves.
package com.drasarex.usb;

import android.view.KeyEvent;

public interface IKeyEvent {
    void onKeyDown(int keyCode, KeyEvent event);

    void onKeyUp(int keyCode, KeyEvent event);
}
