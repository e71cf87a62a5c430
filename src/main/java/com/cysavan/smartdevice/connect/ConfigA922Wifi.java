/*
 * Sends Wi-Fi credentials to the device over TCP and reports the device's text reply through
 * ConfigA922WifiCallback. run opens a socket to port 8002 on the host given by the
 * smartdevice.host system property and writes the SSID and password once. It then loops until
 * bytes arrive or stop clears the running flag. A reply of OK calls onComplete, and any other
 * reply or an I/O error calls onError. In finally, release counts down the latch so that a waiting
 * stop returns.
 */
package com.cysavan.smartdevice.connect;

import com.cysavan.smartdevice.base.BaseRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A922配网工具类
 */
public class ConfigA922Wifi extends BaseRunnable {

    public ConfigA922Wifi(String ssid, String psw, ConfigA922WifiCallback configA922WifiCallback) {
        this.ssid = ssid;
        this.psw = psw;
        this.configA922WifiCallback = configA922WifiCallback;
        running.set(true);
    }

    @Override
    public void release() {
        if (mLatch != null && mLatch.getCount() > 0) {
            mLatch.countDown();
        }
    }

    @Override
    public void run() {
        Socket socket = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            socket = new Socket(System.getProperty("smartdevice.host", "192.168.0.1"), 8002);
            os = socket.getOutputStream();
            is = socket.getInputStream();
            os.write(("HiAR-sid=" + ssid + "security=WPA" + "password=" + psw).getBytes());
            while (running.get()) {
                if(is.available() > 0) {
                    // The buffer is one byte shorter than what is available, so the last byte is
                    // left unread. For example, three available bytes give a two-byte buffer, so
                    // OK followed by one trailing byte still matches.
                    byte[] buffer = new byte[is.available() - 1];
                    is.read(buffer);
                    String result = new String(buffer);
                    if ("OK".equals(result)) {
                        configA922WifiCallback.onComplete();
                    } else {
                        configA922WifiCallback.onError(result);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            configA922WifiCallback.onError(e.toString());
        } finally {
            try {
                is.close();
                os.close();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            release();
        }
    }

    private String ssid;
    private String psw;
    private ConfigA922WifiCallback configA922WifiCallback;
}
