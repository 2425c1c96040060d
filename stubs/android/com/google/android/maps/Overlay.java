// Stand-in for the Google Maps add-on's overlay: something drawn over the map that may take taps.
package com.google.android.maps;

public abstract class Overlay {
    /** Called with the map point that was tapped; true when this overlay handled it. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
