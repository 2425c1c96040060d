// Stand-in for the Google Maps add-on's list of markers. populate() reads the items through
// createItem and size; a tap on an item's point reaches onTap(index).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> items = new ArrayList<Item>();

    /** defaultMarker is the image a drawn map would show at each item's point. */
    public ItemizedOverlay(Drawable defaultMarker) {
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    protected boolean onTap(int index) {
        return false;
    }

    /**
     * Matches only an item's exact point; the add-on hit-tests taps against each item's marker
     * image, which this constructor ignores.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            GeoPoint point = items.get(i).getPoint();
            if (point.getLatitudeE6() == p.getLatitudeE6() && point.getLongitudeE6() == p.getLongitudeE6()) {
                return onTap(i);
            }
        }
        return false;
    }
}
