package com.cysavan.presentation.map.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * An item of the map that can be grouped into a {@link Cluster}
 */
public interface ClusterItem {
    /**
     * Items with a null position are left off the map.
     */
    LatLng getPosition();

    /**
     * Marker icon when the item is alone in its cluster.
     */
    BitmapDescriptor getBitmapDescriptor();

    String getId();

    String getName();
}
