/*
 * Converts ARData to and from a JSON object and formats millisecond timestamps as text.
 * arDataToString writes five string header fields, then an optional "marker" object mapping each
 * tag to an array of MarkerInfo and an optional "plane" object mapping each tag to one PlaneInfo.
 * parseARData reads the same keys back into a caller-supplied ARData, adding to its two maps.
 */
package com.cysavan.mediaengine.vslam;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ARDataParser {
    private static final String KEY_VERSION = "version";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_SLAM_VERSION = "slam_version";
    private static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_CREATE_TIME = "create_time";
    private static final String KEY_MARKER = "marker";
    private static final String KEY_PLANE = "plane";

    public static String arDataToString(ARData arData) {
        // Lets NaN or infinite float fields in markers and planes be written as JSON values
        // instead of making Gson throw.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        JsonObject root = new JsonObject();
        root.addProperty(KEY_VERSION, arData.version);
        root.addProperty(KEY_APP_VERSION, arData.appVersion);
        root.addProperty(KEY_SLAM_VERSION, arData.slamVersion);
        root.addProperty(KEY_DEVICE_INFO, arData.deviceInfo);
        root.addProperty(KEY_CREATE_TIME, arData.createTime);

        // An empty map leaves the "marker" key out entirely, which parseARData reads as no
        // markers.
        if (arData.markerMap.size() > 0) {
            JsonObject tempObject = new JsonObject();
            for (String tag : arData.markerMap.keySet()) {
                List<MarkerInfo> markerInfoList = arData.markerMap.get(tag);
                JsonArray markers = new JsonArray();
                for (MarkerInfo markerInfo : markerInfoList) {
                    markers.add(gson.toJsonTree(markerInfo));
                }
                tempObject.add(tag,markers);
            }
            root.add(KEY_MARKER,tempObject);
        }
        // Same rule for planes, but each tag holds one plane object rather than an array.
        if (arData.planeMap.size() > 0) {
            JsonObject planes = new JsonObject();
            for (String tag : arData.planeMap.keySet()) {
                PlaneInfo planeInfo = arData.planeMap.get(tag);
                planes.add(tag,gson.toJsonTree(planeInfo));
            }
            root.add(KEY_PLANE,planes);
        }
        return root.toString();
    }

    /**
     * time is epoch milliseconds and is unboxed, so null throws; format is a SimpleDateFormat
     * pattern applied in the default time zone, e.g. "yyyy-MM-dd".
     */
    public static String convertTimestamp2Date(Long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    public static void parseARData(String arDataJson,ARData arData) {
        Gson gson = new Gson();
        // The text must be a JSON object, and each of the five header keys must be present with a
        // string value, or the get calls below throw.
        JsonObject root = JsonParser.parseString(arDataJson).getAsJsonObject();
        arData.version = root.get(KEY_VERSION).getAsString();
        arData.appVersion = root.get(KEY_APP_VERSION).getAsString();
        arData.slamVersion = root.get(KEY_SLAM_VERSION).getAsString();
        arData.deviceInfo = root.get(KEY_DEVICE_INFO).getAsString();
        arData.createTime = root.get(KEY_CREATE_TIME).getAsString();
        // Returns null when the key is absent, so a string written by arDataToString with no
        // markers still parses.
        JsonObject markerObject = root.getAsJsonObject(KEY_MARKER);
        if (markerObject != null) {
            for (String tag : markerObject.keySet()) {
                JsonArray markers = markerObject.get(tag).getAsJsonArray();
                // Each tag gets its own synchronized list; put replaces any list already stored
                // under that tag, while other tags already in the map stay.
                List<MarkerInfo> markerList = Collections.synchronizedList(new ArrayList<>());
                for (JsonElement item : markers) {
                    MarkerInfo markerInfo = gson.fromJson(item,MarkerInfo.class);
                    markerList.add(markerInfo);
                }
                arData.markerMap.put(tag, markerList);
            }
        }
        JsonObject planeObject = root.getAsJsonObject(KEY_PLANE);
        if (planeObject != null) {
            for (String tag : planeObject.keySet()) {
                PlaneInfo planeInfo = gson.fromJson(planeObject.get(tag),PlaneInfo.class);
                arData.planeMap.put(tag, planeInfo);
            }
        }
    }
}
