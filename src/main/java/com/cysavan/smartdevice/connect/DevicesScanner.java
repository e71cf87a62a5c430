/*
 * Listens for UDP packets from devices on port 6000 and reports each sending address once through
 * DeviceScanCallback. run raises its thread priority and binds a reusable socket. Each loop pass
 * receives a packet of up to 100 bytes, parses its ampersand-separated fields into an
 * A922DeviceInfo and attaches the sender's IP. It calls the callback only if that IP is new in
 * ipSet. stop clears the flag, waits on the base latch and closes the socket to end a blocking
 * receive. It also empties ipSet, so a later scan reports every device again.
 */
package com.cysavan.smartdevice.connect;

import android.os.Process;

import com.cysavan.smartdevice.base.BaseRunnable;
import com.cysavan.smartdevice.sync.A922DeviceInfo;
import com.cysavan.smartdevice.utils.A922LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * A922设备扫描工具类
 * 此类负责扫描已连接到wifi的A922设备，返回A922 IP信息
 */
public class DevicesScanner extends BaseRunnable {
    private final String TAG = getClass().getSimpleName();
    private volatile DatagramSocket server;
    private DeviceScanCallback deviceConnectCallback;
    private InetAddress inetAddress;

    private Set<String> ipSet;
    private final int INTERVAL = 200;

    /**
     * Splits on & and drops a fixed-length prefix from each field: 3 characters from the first and
     * 5 from the second and third. With fewer than two fields the info comes back empty. With
     * exactly two, index 2 throws and is caught, so the info keeps sn and name but has no ssid.
     */
    private A922DeviceInfo parse(String message) {
        A922DeviceInfo deviceInfo = new A922DeviceInfo();
        try {
            String[] keyValuePairs = message.split("&");
            if(keyValuePairs.length > 1) {
                String sn = keyValuePairs[0].substring(3);
                deviceInfo.setSn(sn);
                String name = keyValuePairs[1].substring(5);
                deviceInfo.setName(name);
                String ssid = keyValuePairs[2].substring(5);
                deviceInfo.setSsid(ssid);
                A922LogUtil.i(TAG,"sn: " + sn + " name: " + name + " ssid: " + ssid);
                return deviceInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            A922LogUtil.e(TAG, e.toString());
        }
        A922LogUtil.i(TAG,"get a922 info failed");
        return deviceInfo;
    }

    public void release() {
        A922LogUtil.i(TAG,"release");
        if (mLatch != null && mLatch.getCount() > 0) {
            mLatch.countDown();
        }
    }

    public DevicesScanner() {
        running.set(true);
        ipSet = new HashSet<>();
    }

    @Override
    public void run() {
        Thread.currentThread().setName("DevicesScanner");
        try {
            int level;
            level = Process.getThreadPriority(0);
            A922LogUtil.i(TAG, "priority: " + level);
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            level = Process.getThreadPriority(0);
            A922LogUtil.i(TAG, "priority: " + level);

            // Address reuse must be set before binding, so the socket is created unbound by
            // passing null.
            if (server == null) {
                server = new DatagramSocket(null);
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(6000));
            }
            byte[] buf;
            A922LogUtil.i(TAG, "start running");
            A922DeviceInfo deviceDetail;
            while (running.get()) {
                buf = new byte[100];
                final DatagramPacket packet = new DatagramPacket(buf, buf.length);
                // Blocks until a packet arrives. Closing the socket in stop makes this throw,
                // which ends the loop through the catch.
                server.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength());
                deviceDetail = parse(message);
                A922LogUtil.d(TAG, "message: " + message);
                inetAddress = packet.getAddress();
                deviceDetail.setIp(inetAddress.getHostAddress());
                A922LogUtil.d(TAG, "ip: " + inetAddress);
                if (ipSet.add(deviceDetail.getIp())) {
                    // The callback is read into a local so that a concurrent
                    // setDeviceConnectCallback cannot change it between the null check and the
                    // call.
                    DeviceScanCallback callback = deviceConnectCallback;
                    if(callback != null) {
                        callback.onDeviceScanned(deviceDetail);
                    }
                }
                // Pauses 200 ms after every packet, whether its IP is new or a duplicate.
                Thread.sleep(INTERVAL);
            }
        } catch (Exception e) {
            A922LogUtil.e(TAG, e.getMessage());
        } finally {
            try {
                if (server != null&&!server.isClosed()) {
                    server.disconnect();
                    server.close();
                    server = null;
                }
            } catch (Exception e) {
                A922LogUtil.e(TAG, e.getMessage());
            }
            release();
        }
    }

    public void setDeviceConnectCallback(DeviceScanCallback deviceConnectCallback) {
        this.deviceConnectCallback = deviceConnectCallback;
    }

    @Override
    public void stop() {
        super.stop();
        // super.stop waits first, so the socket is closed only after run has ended or the
        // two-second wait has passed.
        DatagramSocket socket = server;
        if (socket != null) {
            socket.close();
            server = null;
        }
        ipSet.clear();
    }
}
