package com.cysavan.mediaengine.vslam;

/**
 * IMU samples from a USB camera, already in the engine's axes.
 */
public interface ImuDataCallback {
    void onGyroscopeChanged(double gyroX, double gyroY, double gyroZ);

    void onAccelerometerChanged(double accX, double accY, double accZ);

    /**
     * Empty by default, so implementations with no use for the magnetometer need not override it.
     */
    default void onMagneticValues(double magX, double magY, double magZ) {
    }
}
