package com.cysavan.mediaengine.vslam;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One AR scene: header values, the marks per user and the brush planes per stroke tag, and the map
 * frames already saved as images (keyed by frame id).
 */
public class ARData implements Serializable {
    public String version;
    public String appVersion;
    public String slamVersion;
    public String deviceInfo;
    public String createTime;
    /**
     * Serialising needs every stored List and MarkerInfo to be Serializable too, or writeObject
     * throws NotSerializableException.
     */
    public Map<String, List<MarkerInfo>> markerMap = new HashMap<>();
    public Map<String, PlaneInfo> planeMap = new HashMap<>();
    public Map<Integer, int[]> mapInfoMap = new HashMap<>();
}
