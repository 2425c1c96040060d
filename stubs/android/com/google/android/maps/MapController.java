// Stand-in for the Google Maps add-on's map controller: it moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
    }

    /**
     * Unclamped here; the add-on clamps it to the valid zoom levels.
     */
    public int setZoom(int zoomLevel) {
        mapView.zoomLevel = zoomLevel;
        return zoomLevel;
    }
}
