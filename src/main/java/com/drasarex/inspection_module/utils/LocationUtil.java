/*
 * Keeps the latest known position and, while a record is active, collects every reported position
 * into a list per record ID. That list is later serialized to JSON and cleared.
 */
package com.drasarex.inspection_module.utils;

import com.google.gson.Gson;
import com.drasarex.inspection_module.bean.InsLocation;
import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.core.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放单次巡检记录的位置信息
 */
public class LocationUtil {
    /**
     * 当前位置
     */
    public static InsLocation currentLocation = new InsLocation("0", "0");
    /**
     * 存放 Id对应InsLocation的列表
     */
    private static Map<Long, List<InsLocation>> locationMap = new HashMap<>();
    /**
     * 记录当前巡检记录
     */
    public static InspectRecord currentRecord = null;

    /**
     * The shared currentLocation object is updated in place, so anything holding it sees the new
     * coordinates. Points are stored only when Constants.CURRENT_RECORD is set, and they are keyed
     * by its ID rather than by currentRecord.
     */
    public static void addLocation(InsLocation insLocation) {
        if (currentLocation == null)
            currentLocation = new InsLocation("0", "0");
        currentLocation.setLatitude(insLocation.getLatitude());
        currentLocation.setLongitude(insLocation.getLongitude());
        if (Constants.CURRENT_RECORD == null)
            return;
        // The first point for a record creates its list; later points append to that list.
        if (locationMap.get(Constants.CURRENT_RECORD.getId()) == null) {
            List<InsLocation> locationList = new ArrayList<>();
            locationList.add(insLocation);
            locationMap.put(Constants.CURRENT_RECORD.getId(), locationList);
        } else {
            List<InsLocation> locationList = locationMap.get(Constants.CURRENT_RECORD.getId());
            locationList.add(insLocation);
            locationMap.put(Constants.CURRENT_RECORD.getId(), locationList);
        }
    }

    /**
     * 清除记录
     * @param recordId 巡检记录ID
     */
    public static void clear(long recordId) {
        if (locationMap != null)
            locationMap.remove(recordId);
    }

    /**
     * @param recordId 巡检记录ID
     * @return 从中取出当前InspectRecord对应的列表
     */
    public static String getLocationString(long recordId) {
        // Gson serializes a missing list as the text "null".
        return new Gson().toJson(locationMap.get(recordId));
    }
}
