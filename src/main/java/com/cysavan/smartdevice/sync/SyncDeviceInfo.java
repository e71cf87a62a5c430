/*
 * Polls a device over a TCP socket for its serial, MAC, TF-card total and free storage, version
 * and battery, sending one text command per value and reading one reply each. run() executes on a
 * Looper thread: each pass opens a fresh connection, fetches every info tag and queues a clock
 * sync on the first pass, sends whatever commands are queued, queues battery and free-storage
 * commands for the next pass, closes the socket and reposts itself after sleepTime. currentInfo is
 * set just before each send and tells dealReceiveData how to parse the reply. stop() and
 * updateFPS() steer the loop through running and signalQueue.
 */
package com.cysavan.smartdevice.sync;

import android.os.Handler;
import android.os.Looper;

import com.cysavan.smartdevice.utils.A922LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncDeviceInfo implements Runnable {
    private final String TAG = getClass().getSimpleName();
    private String mipAddress;
    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private DeviceInfo mDeviceInfo;

    /**
     * Delay in milliseconds between passes of run(); setNotifyInterval replaces it.
     */
    private long sleepTime = 60 * 1000;
    /**
     * Set true in the constructor and false by stop(); checked before sending and when run()
     * decides whether to repost itself or quit the Looper.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private Handler mHandler;

    /**
     * Commands waiting for the next pass; run() drains it in FIFO order, and each polled command
     * becomes currentInfo.
     */
    private BlockingQueue<String> signalQueue = new LinkedBlockingQueue<>();
    // 001 sn, 002 mac, 004 总容量, 006 版本号, 003 电量, 005 剩余容量
    private String[] infoTags = {"001", "002", "004", "006", "003", "005"};
    /**
     * Last command sent; its first three characters pick the reply parser, so it must be set
     * before sendAndReceive.
     */
    private String currentInfo = "001";

    public SyncDeviceInfo(String mipAddress) {
        A922LogUtil.i(TAG,"SyncDeviceInfo");
        this.mipAddress = mipAddress;
        mDeviceInfo = new DeviceInfo();
        running.set(true);
    }

    /**
     * Reused read buffer; a single read takes at most 1024 bytes, so a longer reply is only partly
     * read in one call.
     */
    public byte[] receiveData = new byte[1024];

    private void connect() {
        try {
            // Port 8000 is fixed; with the 5 second timeout a silent device makes read throw,
            // which sendAndReceive handles by reconnecting.
            mSocket = new Socket(mipAddress, 8000);
            mSocket.setSoTimeout(5000); // add read timeout
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
        } catch (Exception e) {
            // Failures are only logged, so later code carries on with whatever socket and streams
            // the fields hold.
            A922LogUtil.e(TAG, "connect error: " + e.toString());
        }
    }

    private void dealReceiveData(byte[] bytes) {
        String result = new String(bytes);
        // Only the prefix counts, so parameterised commands such as the time sync or "013" plus
        // fps still match; an unknown prefix leaves the reply unused.
        switch (currentInfo.substring(0, 3)) {
            case "006":
                A922LogUtil.d(TAG, "版本号: " + result);
                mDeviceInfo.setVersion(result);
                break;
            case "002":
                A922LogUtil.d(TAG, "mac地址: " + result);
                mDeviceInfo.setMac(result);
                break;
            case "001":
                A922LogUtil.d(TAG, "sn号: " + result);
                mDeviceInfo.setSn(result);
                break;
            case "004":
                if (!result.isEmpty()) {
                    // The reply is a byte count stored as KB, e.g. "1048576" gives 1024 KB; a
                    // non-numeric reply throws NumberFormatException, which sendAndReceive
                    // catches.
                    float storgeB = Float.parseFloat(result);
                    float storgeK = storgeB / 1024;
                    float leftM = storgeK / 1024;
                    A922LogUtil.d(TAG, "tf卡总容量: " + storgeB + "B " + storgeK + "KB " + leftM + "M " + leftM / 1024 + "G");
                    mDeviceInfo.setStorage(storgeK);
                }
                break;
            case "003":
                if (!result.isEmpty()) {
                    float result2 = Float.parseFloat(result);
                    // Maps a reading from 3400 to 4350 onto 0..1: 3875 gives (3875-3400)/950 =
                    // 0.5. Values above 4350 clamp to 1, and 3400 or less counts as a failed
                    // reading that is neither stored nor reported.
                    result2 = (result2 - 3400) / 950;
                    if (result2 >= 1) {
                        result2 = 1;
                    }
                    if (result2 <= 0) {
                        A922LogUtil.e(TAG, "获取电量信息失败");
                        break;
                    }
                    mDeviceInfo.setBattery(result2);
                    if (batteryStatusCallback != null) {
                        batteryStatusCallback.batteryStatusUpdate(result2);
                    }
                    A922LogUtil.d(TAG, "电量信息: " + result2);
                }
                break;
            case "005":
                if (!result.isEmpty()) {
                    // Same byte-to-KB conversion as the total capacity; the free KB value is also
                    // pushed to the storage callback.
                    float storgeB = Float.parseFloat(result);
                    float storgeK = storgeB / 1024;
                    float leftM = storgeK / 1024;
                    A922LogUtil.d(TAG, "tf卡剩余容量: " + storgeB + "B " + storgeK + "KB " + leftM + "M " + leftM / 1024 + "G");
                    mDeviceInfo.setSurplusStorage(storgeK);
                    if (storageStatusCallback != null) {
                        storageStatusCallback.storageStatusUpdate(storgeK);
                    }

                }
                break;
            case "009":
                A922LogUtil.d(TAG, "同步时间结果: " + result);
                break;
            case "010":
                A922LogUtil.d(TAG, "录制视频结果: " + result);
                break;
            case "013":
                A922LogUtil.d(TAG, "设置帧率结果: " + result);
                break;
        }
    }

    private void reConnect() {
        try {
            // The first close that throws skips the remaining closes, but connect() below runs
            // regardless.
            mSocket.close();
            mInputStream.close();
            mOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            A922LogUtil.e(TAG, e.getMessage());
        }
        connect();
    }

    private void sendAndReceive(String tag) {
        try {
            A922LogUtil.i(TAG, "sendAndReceive tag: " + tag);
            mOutputStream.write(tag.getBytes());
            mOutputStream.flush();
            // 最后一个字节不计入结果
            int size = mInputStream.read(receiveData);
            // read returns -1 at end of stream. A positive size keeps size-1 bytes, e.g. 9 bytes
            // read gives an 8-byte reply; a one-byte reply becomes empty, which the numeric cases
            // skip.
            if (size > 0) {
                byte[] bytes = new byte[size - 1];
                System.arraycopy(receiveData, 0, bytes, 0, size - 1);
                dealReceiveData(bytes);
            }else {
                A922LogUtil.e(TAG, "read error: " + size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any write, read or parse failure, including the read timeout, reopens the socket so
            // later commands in the same pass can still be sent.
            reConnect();
            A922LogUtil.e(TAG, "sendAndReceive: " + e.getMessage());
        }
    }

    private void syncTime() {
        // The digits and hyphen are not pattern letters and are copied literally, so the command
        // is "009-" followed by the phone's local date and time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("009-yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        signalQueue.offer(simpleDateFormat.format(date));
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("SyncDeviceInfo");
        // Records whether this call created the Looper; only then is Looper.loop() called, which
        // blocks and later re-enters run() through the Handler.
        boolean startLoop = Looper.myLooper() == null;
        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // 连接Mip
            connect();

            // mHandler is null only on the first pass or after the stop branch cleared it, so the
            // initial info fetch and the time sync happen once.
            if (mHandler == null) {
                mHandler = new Handler(Looper.myLooper());

                if (running.get() && mSocket.isConnected()) {
                    // 获取初始信息
                    sendAndReceive(currentInfo);

                    for (String infoTag : infoTags) {
                        currentInfo = infoTag;
                        sendAndReceive(currentInfo);
                    }
                }

                // 同步手机时间
                syncTime();
            }

            // 循环发送tag
            while (running.get() && mSocket.isConnected() && signalQueue.size() > 0) {
                currentInfo = signalQueue.poll();
                sendAndReceive(currentInfo);
            }

            // 每次轮训放入tf卡的总容量和剩余容量
            signalQueue.offer("003");
            signalQueue.offer("005");

            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
            A922LogUtil.e(TAG, e.getMessage());
        } finally {
            // Runs after every pass, even one ended by an exception, so no socket stays open
            // between passes; the next pass connects anew.
            if (mSocket != null && mSocket.isConnected()) {
                A922LogUtil.i(TAG, "close");
                try {
                    mSocket.close();
                    mInputStream.close();
                    mOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    A922LogUtil.e(TAG, e.getMessage());
                }
            }
        }

        // stop() only flips running, so a pass already posted still runs once and then takes the
        // else branch, which drops pending callbacks and quits the Looper, ending Looper.loop().
        if (running.get()) {
            if (mHandler != null) {
                mHandler.postDelayed(this, sleepTime);
            }
            if (startLoop) {
                Looper.loop();
            }
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.getLooper().quit();
                mHandler = null;
            }
        }
    }

    private BatteryStatusCallback batteryStatusCallback;
    private StorageStatusCallback storageStatusCallback;

    public void setBatteryStatusCallback(BatteryStatusCallback batteryStatusCallback) {
        this.batteryStatusCallback = batteryStatusCallback;
    }

    public void setNotifyInterval(int sleepTime) {
        // Takes seconds; values of 2 or less are ignored, e.g. 10 becomes 10000 ms.
        if (sleepTime > 2) {
            this.sleepTime = sleepTime * 1000;
        }
    }

    public void setStorageStatusCallback(StorageStatusCallback storageStatusCallback) {
        this.storageStatusCallback = storageStatusCallback;
    }

    public void stop() {
        A922LogUtil.i(TAG, "stop");
        signalQueue.clear();
        running.set(false);
    }

    public void updateFPS(int fps) {
        String fpsCmd = "013" + fps;
        // Clearing first makes the frame-rate command the only queued one, e.g. fps 30 sends
        // "01330". Removing the delayed run and posting now sends it on the next Looper turn
        // instead of after sleepTime.
        signalQueue.clear();
        signalQueue.offer(fpsCmd);
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
            mHandler.post(this);
        }
    }
}
