/*
 * Stand-in for the Tencent map SDK's TencentMap (see MapView): keeps the markers and the camera that the code
 * sets, and reports the map loaded once its view is laid out.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    final List<MarkerOptions> markers = new ArrayList<>();
    LatLng center;
    float zoom;
    private final MapView view;

    TencentMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
        center = update.position.target;
        zoom = update.position.zoom;
        view.invalidate();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
