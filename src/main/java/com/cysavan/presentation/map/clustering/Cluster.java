package com.cysavan.presentation.map.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * Items close to each other at the current zoom, shown as one marker
 */
public class Cluster<T extends ClusterItem> {
    private final LatLng position;
    private final ArrayList<T> items = new ArrayList<>();

    /**
     * Package-private, so clusters are made only inside this package.
     */
    Cluster(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The live list, not a copy; ClusterManager fills it through here.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
