/*
 * Two-slot reply holder: HMD matches parts[0] against its command and reads parts[1].
 */
package com.cysavan.mediaengine.imu;

public class ReceiveResult {
    public String[] parts;
    public ReceiveResult() {
        parts = new String[2];
    }
}
