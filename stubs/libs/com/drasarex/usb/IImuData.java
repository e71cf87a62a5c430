// Stand-in for the UVC camera driver's IMU callback (com.drasarex.usb), which no registry serves.
package com.drasarex.usb;

public interface IImuData {
    void onImuData(float[] data, long timestampNs, int dataSource);

    void onLinearAccData(float[] values);

    void onGravityData(float[] values);

    void onRelativeData(double[] values);

    void onLightSensorData(float lux);
}
