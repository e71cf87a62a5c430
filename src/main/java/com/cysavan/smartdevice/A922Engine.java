/*
 * Acts as the single access point for a network device: it starts and stops background tasks on a
 * shared pool for Wi-Fi setup, device scanning, data reception, status sync, H.264 and AAC
 * decoding, and AAC encoding, and it runs remote file listing and download. connect() must come
 * first, because it sets ipAddress and creates the receiver that the start methods rely on; those
 * methods return -1 while ipAddress is null. Each decoder registers its native pointer with the
 * receiver as a listener and unregisters it when stopped. File operations queue on a one-thread
 * pool and need connectFTP() to have created mSyncFiles.
 */
package com.cysavan.smartdevice;

import android.view.Surface;

import com.cysavan.smartdevice.audio.AACDataCallback;
import com.cysavan.smartdevice.audio.AACDecoder;
import com.cysavan.smartdevice.audio.AACEncoder;
import com.cysavan.smartdevice.audio.PCMDataCallback;
import com.cysavan.smartdevice.connect.ConfigA922Wifi;
import com.cysavan.smartdevice.connect.ConfigA922WifiCallback;
import com.cysavan.smartdevice.connect.DeviceDisConnectCallback;
import com.cysavan.smartdevice.connect.DeviceScanCallback;
import com.cysavan.smartdevice.connect.DevicesScanner;
import com.cysavan.smartdevice.sync.A922DeviceInfo;
import com.cysavan.smartdevice.sync.BatteryStatusCallback;
import com.cysavan.smartdevice.sync.DeviceInfo;
import com.cysavan.smartdevice.sync.DownLoadRemoteCallback;
import com.cysavan.smartdevice.sync.GetRemoteFileInfoCallback;
import com.cysavan.smartdevice.sync.RecvData;
import com.cysavan.smartdevice.sync.RemoteFile;
import com.cysavan.smartdevice.sync.StorageStatusCallback;
import com.cysavan.smartdevice.sync.SyncDeviceInfo;
import com.cysavan.smartdevice.sync.SyncFiles;
import com.cysavan.smartdevice.utils.A922LogUtil;
import com.cysavan.smartdevice.video.H264DataCallback;
import com.cysavan.smartdevice.video.H264Decoder;
import com.cysavan.smartdevice.video.YUVDataCallback;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: 单例模式，盒子的控制类由单例提供
 * 负责连接设备和断开的管理，用于交互的各种回调，控制的各种动作
 */
public class A922Engine {

    /**
     * Core pool of 16 with an unbounded queue: the pool never grows past 16 threads, so a
     * seventeenth long-running task (scanner, receiver, decoders, encoder, sync) waits in the
     * queue until one ends.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(16, 16, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Single worker with an unbounded queue, so downloads and list requests run strictly one after
     * another in the order they were submitted.
     */
    private ThreadPoolExecutor syncFileThreadPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        // Runs once when the class is initialized, which happens before the singleton instance is
        // created.
        System.loadLibrary("smartdevice-jni");
    }


    private final String TAG = getClass().getSimpleName();
    private ConfigA922Wifi mConfigA922Wifi;
    /**
     * Set by connect() and cleared by release(); null means not connected, and the start and
     * remote-file methods check it first.
     */
    public String ipAddress = null;
    private DevicesScanner mDeviceScanner;//设备发现的对象

    /**
     * Created on each connection, and the decoders register on it, so startRecvVideo and
     * startRecvAudio assume it is non-null whenever ipAddress is set.
     */
    private RecvData mRecvData;
    private H264Decoder mH264Decoder;//视频解码
    private AACDecoder mAACDecoder;//音频解码
    private SyncDeviceInfo mSyncDeviceInfo;

    private SyncFiles mSyncFiles;//同步文件
    private AACEncoder mAACEncoder;//aac

    public DeviceDisConnectCallback disConnectCallback;
    //原始数据的接收监听
    public YUVDataCallback yuvCallback;
    public H264DataCallback h264DataCallback;
    public AACDataCallback aacDataCallback;
    public PCMDataCallback pcmDataCallback;

    /**
     * Holder idiom: the JVM initializes this nested class on first access to _instance, which
     * gives lazy, thread-safe creation of exactly one engine.
     */
    public static class SingletonHolder {
        public static final A922Engine _instance = new A922Engine();

        private SingletonHolder() {}
    }

    public static A922Engine Instance() {
        return SingletonHolder._instance;
    }

    //region 配置设备Wifi

    public int configA922Wifi(String ssid, String password, ConfigA922WifiCallback callback) {
        // Each call creates a new configuration task and overwrites the field; an earlier task is
        // not stopped here. Always returns 0.
        mConfigA922Wifi = new ConfigA922Wifi(ssid, password, callback);
        threadPoolExecutor.execute(mConfigA922Wifi);
        return 0;
    }
    //endregion


    //region 扫描设备
    public int startScannerDevice(DeviceScanCallback callback) {
        // Each call builds a new scanner, and an earlier one is not stopped here, so call
        // stopScannerDevice() first if only one scan should run.
        mDeviceScanner = new DevicesScanner();
        mDeviceScanner.setDeviceConnectCallback(callback);
        threadPoolExecutor.execute(mDeviceScanner);
        return 0;
    }

    public void stopScannerDevice() {
        if (mDeviceScanner != null) {
            // remove() only drops the task if it is still waiting in the queue; a scanner that is
            // already running ends through stop().
            mDeviceScanner.stop();
            mDeviceScanner.setDeviceConnectCallback(null);
            threadPoolExecutor.remove(mDeviceScanner);
        }
    }

    //endregion

    //region 设备连接
    public void connect(A922DeviceInfo a922DeviceInfo, boolean isCreateSync) throws Exception {
        // Checked before release(), so a bad argument leaves the current connection untouched.
        if (a922DeviceInfo == null || a922DeviceInfo.getIp() == null) {
            throw new Exception("未获取到有效 ip");
        }
        A922LogUtil.i(TAG, "connect");
        // Tears down the old receiver, sync task and decoders; release() also nulls ipAddress, so
        // the new address must be stored after this call.
        release();
        this.ipAddress = a922DeviceInfo.getIp();
        // A second connect without release() replaces mRecvData; the old receiver is stopped
        // above by release().
        mRecvData = new RecvData(ipAddress);
        threadPoolExecutor.execute(mRecvData);

        // Without sync, mSyncDeviceInfo stays null after release(), so getDeviceInfo() returns
        // null and the status setters and FPS update do nothing.
        if (isCreateSync) {
            //同步设备信息的线程
            mSyncDeviceInfo = new SyncDeviceInfo(ipAddress);
            threadPoolExecutor.execute(mSyncDeviceInfo);
        }
    }

    //连接FTP
    public void connectFTP() {
        try {
            // Creates a fresh file client on every call, using the current ipAddress; any failure
            // is only printed, so callers get no signal.
            mSyncFiles = new SyncFiles();
            mSyncFiles.connect(ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //断开FTP连接
    public void disConnectFTP() {
        try {
            // Throws NullPointerException if connectFTP() was never called; it is caught and
            // printed like any other failure.
            mSyncFiles.disConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDeviceDisConnectCallback(DeviceDisConnectCallback callback) {
        this.disConnectCallback = callback;
    }

    /**
     * Clears ipAddress first, so the start methods report -1 from here on; the decoders are
     * stopped here, the encoder is not.
     */
    public void release() {
        A922LogUtil.i(TAG, "release");
        ipAddress = null;
        // Video and audio are stopped first so their decoders can unregister from mRecvData while
        // it still exists.
        stopRecvVideo();
        stopRecvAudio();
        if (null != mSyncDeviceInfo) {
            mSyncDeviceInfo.stop();
            threadPoolExecutor.remove(mSyncDeviceInfo);
            mSyncDeviceInfo = null;
        }
        if (null != mRecvData) {
            mRecvData.stop();
            threadPoolExecutor.remove(mRecvData);
            mRecvData = null;
        }
    }

    /**
     * Ignored when no sync task exists, for example after connect() with isCreateSync false; the
     * value is not kept for a later connection.
     */
    public void setNotifyInterval(int notifyInterval) {
        if (mSyncDeviceInfo != null) {
            mSyncDeviceInfo.setNotifyInterval(notifyInterval);
        }
    }
    //endregion

    public DeviceInfo getDeviceInfo() {
        if (mSyncDeviceInfo != null) {
            return mSyncDeviceInfo.getDeviceInfo();
        }
        return null;
    }

    //region 设置发送接收音视频的回调
    public void setStorageStatusCallback(StorageStatusCallback storageStatusCallback) {
        // A callback set before connect() is lost, because each connect creates a new sync task.
        if (mSyncDeviceInfo != null) {
            mSyncDeviceInfo.setStorageStatusCallback(storageStatusCallback);
        }
    }

    public void setBatteryStatusCallback(BatteryStatusCallback batteryStatusCallback) {
        if (mSyncDeviceInfo != null) {
            mSyncDeviceInfo.setBatteryStatusCallback(batteryStatusCallback);
        }
    }

    public void setPCMDataCallback(PCMDataCallback callback) {
        this.pcmDataCallback = callback;
    }

    public void setH264DataCallback(H264DataCallback h264DataCallback) {
        this.h264DataCallback = h264DataCallback;
    }

    public void setAACDataCallback(AACDataCallback aacDataCallback) {
        this.aacDataCallback = aacDataCallback;
    }

    public void setYUVDataCallback(YUVDataCallback yuvDataCallback) {
        this.yuvCallback = yuvDataCallback;
    }
    //endregion

    public void inputPCMData(byte[] datas) {
        // PCM input is dropped silently until startSendAudio() has created the encoder.
        if (null != mAACEncoder) {
            mAACEncoder.inputPCMData(datas);
        }
    }

    public int startSendAudio() {
        if (ipAddress == null) {
            return -1;
        }
        // A second call keeps the existing encoder, even if the IP has changed since, because
        // release() does not stop it.
        if (mAACEncoder == null) {
            mAACEncoder = new AACEncoder(ipAddress);
            threadPoolExecutor.execute(mAACEncoder);
        }
        return 0;
    }

    public void stopSendAudio() {
        if (mAACEncoder != null) {
            mAACEncoder.stop();
            threadPoolExecutor.remove(mAACEncoder);
            mAACEncoder = null;
        }
    }

    public void downLoadRemoteFile(RemoteFile remoteFile, String fileStorage, DownLoadRemoteCallback listener) {
        if (ipAddress == null) {
            // Reports failure synchronously on the caller's thread; later failures inside downLoad
            // are printed and reported to the listener on the pool thread.
            listener.onFail();
            return;
        }
        syncFileThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Set once the transfer has reported its failure itself, so a failure is told once.
                AtomicBoolean failed = new AtomicBoolean();
                try {
                    // mSyncFiles must already exist from connectFTP(); if it is null, the call
                    // throws, the exception is caught below and the failure is reported through
                    // onFail.
                    mSyncFiles.downLoad(remoteFile, fileStorage, new DownLoadRemoteCallback() {
                        @Override
                        public void onComplete() {
                            listener.onComplete();
                        }

                        @Override
                        public void onFail() {
                            failed.set(true);
                            listener.onFail();
                        }

                        @Override
                        public void onProgress(int percent) {
                            listener.onProgress(percent);
                        }
                    });
                } catch (Exception e) {
                    // Worked case: downLoad calls onFail and then throws; failed is true, so the
                    // listener hears one failure, not two.
                    if (!failed.get()) {
                        listener.onFail();
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    public void getRemotePictureList(GetRemoteFileInfoCallback callback) {
        if (ipAddress == null) {
            // Reported on the caller's thread, unlike results, which arrive from the sync thread.
            callback.onFail("设备未连接");
            return;
        }
        syncFileThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, including one caused by a null mSyncFiles, becomes onFail
                    // with the exception's message, which may be null.
                    List<RemoteFile> files = mSyncFiles.getRemotePictureList();
                    callback.onComplete(files);
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    public void getRemoteVideoList(GetRemoteFileInfoCallback callback) {
        if (ipAddress == null) {
            callback.onFail("设备未连接");
            return;
        }
        syncFileThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flow as the picture list, queued behind any download or list request
                    // already waiting on the sync thread.
                    List<RemoteFile> files = mSyncFiles.getRemoteVideoList();
                    callback.onComplete(files);
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    //region 音视频开关

    public int startRecvVideo(Surface surface, int fps) {
        if (ipAddress == null) {
            return -1;
        }
        //先设置fps
        if (mSyncDeviceInfo != null) {
            // FPS is sent even when a decoder already exists, so a repeat call can change the rate
            // without rebuilding the decoder.
            mSyncDeviceInfo.updateFPS(fps);
        }
        // A running decoder keeps its original Surface; a new surface argument has no effect until
        // stopRecvVideo() clears the decoder.
        if (mH264Decoder == null) {
            mH264Decoder = new H264Decoder(surface);
            mRecvData.addRecvDataListener(mH264Decoder.getCPtr());
            threadPoolExecutor.execute(mH264Decoder);
        }
        // Called on every start; mRecvData is assumed non-null, because connect() sets ipAddress
        // together with it.
        mRecvData.startRecvVideo();
        return 0;
    }

    public int startRecvAudio(boolean isDecode) {
        if (ipAddress == null) {
            return -1;
        }
        // With isDecode false, only reception starts and no decoder listener is added.
        if (isDecode && mAACDecoder == null) {
            mAACDecoder = new AACDecoder();
            mRecvData.addRecvDataListener(mAACDecoder.getCptr());
            threadPoolExecutor.execute(mAACDecoder);
        }
        mRecvData.startRecvAudio();
        return 0;
    }

    public void stopRecvVideo() {
        if (mRecvData != null) {
            // Reception is stopped first; then the decoder is detached, stopped and cleared so
            // that the next start builds a new one.
            mRecvData.stopRecvVideo();
        }
        if (mH264Decoder != null) {
            //release() may already have dropped the receiver
            if (mRecvData != null) {
                mRecvData.remvoeRecvDataListener(mH264Decoder.getCPtr());
            }
            mH264Decoder.stop();
            threadPoolExecutor.remove(mH264Decoder);
            mH264Decoder = null;
        }

    }

    public void stopRecvAudio() {
        if (mRecvData != null) {
            mRecvData.stopRecvAudio();
        }

        if (mAACDecoder != null) {
            if (mRecvData != null) {
                // Mirrors stopRecvVideo: detach the decoder only if the receiver still exists,
                // then stop it and drop it so startRecvAudio can create a fresh one.
                mRecvData.remvoeRecvDataListener(mAACDecoder.getCptr());
            }
            mAACDecoder.stop();
            threadPoolExecutor.remove(mAACDecoder);
            mAACDecoder = null;
        }
    }
    //endregion

}
