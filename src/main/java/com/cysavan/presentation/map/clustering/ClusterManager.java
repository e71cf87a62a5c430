/*
 * Keeps every added item and redraws all the clusters from scratch on each add and each finished
 * map move. cluster buckets items by the floor of latitude and longitude divided by a cell size in
 * degrees taken from the zoom. It then clears the map, adds one marker per bucket and records
 * which cluster each marker stands for. onMarkerClick looks the clicked marker up in that record
 * and calls the item listener for a one-item cluster, or the cluster listener otherwise. These
 * paths run only when the map has this object set as its status-change and marker-click listener.
 */
package com.cysavan.presentation.map.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the items on the map into clusters: items in the same grid cell of about {@link #CELL_PX}
 * screen pixels at the map's zoom form one cluster. Redraws when items are added and when the map
 * stops moving; a click on a marker goes to the cluster or item listener.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final int CELL_PX = 100;

    private final Context context;
    private final BaiduMap map;
    private final List<T> items = new ArrayList<>();
    /**
     * Maps each marker to its cluster and is rebuilt on every redraw; a click on a marker missing
     * from it returns false.
     */
    private final Map<Marker, Cluster<T>> markers = new HashMap<>();
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        this.context = context;
        this.map = map;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
        // Each add reclusters every item, so adding n items one at a time redraws the map n times.
        cluster();
    }

    /** Groups the items by grid cell at the current zoom and draws one marker per cluster */
    public void cluster() {
        if (map == null) return;
        MapStatus status = map.getMapStatus();
        // degrees of longitude covered by CELL_PX pixels at this zoom (256-pixel tiles)
        double cell = 360.0 / (256 * Math.pow(2, status.zoom)) * CELL_PX;
        // LinkedHashMap keeps clusters in the order their first item appears, so markers are added
        // in that order.
        Map<String, Cluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            // Items without a position stay in the list but are never drawn.
            if (p == null) continue;
            // Example: at zoom 10 the cell is 360/(256*1024)*100 ≈ 0.137 degrees, so latitude 39.9
            // falls in row floor(39.9/0.137) = 290. The same degree size is used for latitude and
            // longitude.
            String key = Math.floor(p.latitude / cell) + ":" + Math.floor(p.longitude / cell);
            Cluster<T> c = cells.get(key);
            if (c == null) {
                // The marker sits at the position of the cell's first item, not at the cell centre
                // or the mean of its items.
                c = new Cluster<>(p);
                cells.put(key, c);
            }
            c.getItems().add(item);
        }
        // clear removes every overlay on the map, including any added by other code, before the
        // clusters are drawn again.
        map.clear();
        // The old markers are gone after clear, so their entries are dropped too, which stops
        // stale markers from matching clicks.
        markers.clear();
        for (Cluster<T> c : cells.values()) {
            MarkerOptions options = new MarkerOptions().position(c.getPosition());
            if (c.getSize() == 1) {
                options.icon(c.getItems().get(0).getBitmapDescriptor());
            } else {
                // Clusters with more than one item get a freshly drawn count bitmap on every
                // redraw.
                options.icon(BitmapDescriptorFactory.fromBitmap(countBitmap(c.getSize())));
            }
            markers.put((Marker) map.addOverlay(options), c);
        }
    }

    private Bitmap countBitmap(int count) {
        float density = context.getResources().getDisplayMetrics().density;
        // A 40 dp circle: at density 2 this gives an 80-pixel bitmap with 28-pixel text.
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x3A, 0x7B, 0xF6));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centres the digits vertically in
        // the circle.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> c = markers.get(marker);
        if (c == null) return false;
        if (c.getSize() == 1) {
            // When no listener is set, the click returns false.
            return itemClickListener != null && itemClickListener.onClusterItemClick(c.getItems().get(0));
        }
        return clusterClickListener != null && clusterClickListener.onClusterClick(c);
    }
}
