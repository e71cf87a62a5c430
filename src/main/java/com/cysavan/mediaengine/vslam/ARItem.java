/*
 * Holds one saved AR record: its name, file paths, image paths and parsed ARData, sortable by
 * time.
 */
package com.cysavan.mediaengine.vslam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ARItem implements Serializable, Comparable<ARItem> {
    public String name;
    public String path;
    public long time = 0;
    public List<String> imgPathList = new ArrayList<>();
    public ARData arData = new ARData();
    public String timeFormat;
    public String atlasPath;
    public String jsonPath;

    // newest first
    @Override
    public int compareTo(ARItem o) {
        // Reversed arguments put the larger time first, e.g. 200 sorts before 100.
        return Long.compare(o.time, this.time);
    }
}
