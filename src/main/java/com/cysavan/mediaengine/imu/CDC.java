package com.cysavan.mediaengine.imu;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.drasarex.usb.IImuData;
import com.miriren.common.utils.XLog;

import java.nio.charset.StandardCharsets;

/**
 * The serial (USB CDC) link to the F400 glasses. Commands and replies are text lines: a reply
 * echoes the command on its first line and carries the result on the second. Once the sensors are
 * started, each line is one sample: "type timestampNs v0 v1 v2".
 */
public class CDC {
    private static final String TAG = "CDC";
    private static final String ACTION_USB_PERMISSION = "com.cysavan.mediaengine.imu.USB_PERMISSION";
    private static final int TIMEOUT_MS = 1000;

    public interface OnCDCListener {
        void onCDCConnected();

        void onCDCDettached();
    }

    private Context mContext;
    private UsbManager mUsbManager;
    private OnCDCListener mListener;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private Thread mSensorThread;
    private volatile boolean mSensorRunning;
    private final StringBuilder mPending = new StringBuilder();

    private CDC() {
    }

    private static class SingletonHolder {
        static final CDC INSTANCE = new CDC();
    }

    public static CDC getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void setContext(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public synchronized void setOnCDCListener(OnCDCListener listener) {
        mListener = listener;
    }

    private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                open(device);
            } else {
                XLog.e(TAG, "usb permission denied");
            }
        }
    };

    /**
     * Finds the glasses' CDC port and opens it, asking the user for permission first when needed.
     */
    public synchronized void requestUsbPermission() {
        if (mUsbManager == null || mConnection != null) {
            return;
        }
        UsbDevice device = findCdcDevice();
        if (device == null) {
            XLog.i(TAG, "no cdc device");
            return;
        }
        if (mUsbManager.hasPermission(device)) {
            open(device);
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mPermissionReceiver, filter);
        }
        mUsbManager.requestPermission(device, permissionIntent);
    }

    private UsbDevice findCdcDevice() {
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            String name = device.getProductName();
            if (name != null && name.contains(MediaEngineConstant.USB_PRODUCT_F400) && cdcInterface(device) != null) {
                return device;
            }
        }
        return null;
    }

    private static UsbInterface cdcInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return usbInterface;
            }
        }
        return null;
    }

    private synchronized void open(UsbDevice device) {
        UsbInterface usbInterface = cdcInterface(device);
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (usbInterface == null || connection == null) {
            XLog.e(TAG, "open cdc failed");
            return;
        }
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            XLog.e(TAG, "claim cdc interface failed");
            return;
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mEndpointIn = endpoint;
                } else {
                    mEndpointOut = endpoint;
                }
            }
        }
        mConnection = connection;
        mInterface = usbInterface;
        mPending.setLength(0);
        if (mListener != null) {
            mListener.onCDCConnected();
        }
    }

    public synchronized boolean sendCdcData(String data) {
        if (mConnection == null || mEndpointOut == null || data == null) {
            return false;
        }
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        return mConnection.bulkTransfer(mEndpointOut, bytes, bytes.length, TIMEOUT_MS) == bytes.length;
    }

    /**
     * Reads the two lines of a reply into rc.parts; a line that does not come in time stays null.
     */
    public synchronized void receiveCdcData(ReceiveResult rc) {
        rc.parts[0] = readLine();
        rc.parts[1] = rc.parts[0] == null ? null : readLine();
    }

    private String readLine() {
        byte[] buffer = new byte[256];
        while (true) {
            int end = mPending.indexOf("\n");
            if (end >= 0) {
                String line = mPending.substring(0, end).trim();
                mPending.delete(0, end + 1);
                return line;
            }
            if (mConnection == null || mEndpointIn == null) {
                return null;
            }
            int len = mConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, TIMEOUT_MS);
            if (len <= 0) {
                return null;
            }
            mPending.append(new String(buffer, 0, len, StandardCharsets.US_ASCII));
        }
    }

    /**
     * Asks the glasses to stream the given sensor types and passes each sample to imuData.
     */
    public synchronized boolean startSensorA(int[] sensors, IImuData imuData) {
        StringBuilder command = new StringBuilder("startsensora");
        for (int sensor : sensors) {
            command.append(' ').append(sensor);
        }
        command.append('\n');
        if (!sendCdcData(command.toString())) {
            return false;
        }
        ReceiveResult rc = new ReceiveResult();
        receiveCdcData(rc);
        if (rc.parts[0] == null || !command.toString().startsWith(rc.parts[0])
                || rc.parts[1] == null || !rc.parts[1].contains("OK")) {
            return false;
        }
        mSensorRunning = true;
        mSensorThread = new Thread(() -> readSensors(imuData), "CDC-sensor");
        mSensorThread.start();
        return true;
    }

    private void readSensors(IImuData imuData) {
        while (mSensorRunning) {
            String line;
            synchronized (this) {
                line = readLine();
            }
            if (line == null) {
                if (mConnection == null) {
                    return;
                }
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts.length < 5) {
                continue;
            }
            try {
                int type = Integer.parseInt(parts[0]);
                long timestamp = Long.parseLong(parts[1]);
                float[] values = new float[parts.length - 2];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Float.parseFloat(parts[i + 2]);
                }
                imuData.onImuData(values, timestamp, type);
            } catch (NumberFormatException e) {
                XLog.e(TAG, "bad sensor line: " + line);
            }
        }
    }

    public void CDCDetach() {
        Thread thread;
        OnCDCListener listener;
        synchronized (this) {
            mSensorRunning = false;
            thread = mSensorThread;
            mSensorThread = null;
            if (mConnection == null) {
                return;
            }
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
            mInterface = null;
            mEndpointIn = null;
            mEndpointOut = null;
            listener = mListener;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
        if (listener != null) {
            listener.onCDCDettached();
        }
    }
}
