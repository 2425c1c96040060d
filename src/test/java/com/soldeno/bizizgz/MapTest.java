/*
 * Opens the map screen (CheckData) from the form's route and all-stations buttons, then reads back
 * what it drew: the pins from each HelloItemizedOverlay on the MapView, and the centre and zoom
 * set through its controller. A loopback server, started once per class, answers the station
 * search and the pin image requests through the JVM proxy settings, and a geocoder shadow resolves
 * street names. open polls until the zoom reaches 15, which the screen sets once its thread has
 * drawn the map, so every test waits for that before reading pins.
 */
package com.soldeno.bizizgz;

import static com.soldeno.bizizgz.FormTest.checkAbout;
import static com.soldeno.bizizgz.FormTest.checkMenu;
import static com.soldeno.bizizgz.FormTest.click;
import static com.soldeno.bizizgz.FormTest.launch;
import static com.soldeno.bizizgz.FormTest.start;
import static com.soldeno.bizizgz.FormTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BiziServer;

/** The map screen, opened from the form's buttons, against the stand-in servers in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. useAsProxy must run before any connection so
        // that the app's http requests reach this server; the thread is a daemon, so it ends with
        // the JVM.
        BiziServer server = new BiziServer(0);
        server.useAsProxy();
        server.start();
    }

    /** Starts the map screen from an intent and waits until its thread has drawn it. */
    static CheckData open(Intent intent) throws Exception {
        CheckData map = start(intent);
        MapView view = map.findViewById(R.id.mapView);
        // Polls up to 400 times at 50 ms, about 20 seconds, idling the main looper each time so
        // the screen's posted updates run; a map that never reaches zoom 15 fails the assert
        // below.
        for (int i = 0; i < 400 && view.getZoomLevel() != 15; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(15, view.getZoomLevel());
        assertFalse(map.progressBar.isShowing());
        return map;
    }

    static CheckData route(String start, String end) throws Exception {
        MainActivity main = launch();
        type(main, R.id.editText1, start);
        type(main, R.id.editText2, end);
        // Typing alone checks no radio, so both fields are clicked to make the typed streets the
        // origin and the destination.
        click(main, R.id.editText1);
        click(main, R.id.editText2);
        return open(click(main, R.id.button1));
    }

    /**
     * Converts decimal degrees to microdegrees by multiplying by a million and truncating toward
     * zero, the form in which the map keeps its points; "0.5" gives 500000.
     */
    static String pin(String title, String snippet, String lat, String lon) {
        return pin(title, snippet, (int) (Double.parseDouble(lat) * 1e6), (int) (Double.parseDouble(lon) * 1e6));
    }

    /**
     * Formats one pin as "title / snippet @ latE6,lonE6", so lists of pins compare as strings and
     * read plainly when an assert fails.
     */
    static String pin(String title, String snippet, int latE6, int lonE6) {
        return title + " / " + snippet + " @ " + latE6 + "," + lonE6;
    }

    /**
     * Casts each overlay, in order, to HelloItemizedOverlay and reads its items through getItem,
     * so the list holds what each overlay's last populate saw.
     */
    static List<String> pins(CheckData map) {
        List<String> pins = new ArrayList<String>();
        for (Overlay overlay : ((MapView) map.findViewById(R.id.mapView)).getOverlays()) {
            HelloItemizedOverlay items = (HelloItemizedOverlay) overlay;
            for (int i = 0; i < items.size(); i++) {
                OverlayItem item = items.getItem(i);
                pins.add(pin(item.getTitle(), item.getSnippet(), item.getPoint().getLatitudeE6(), item.getPoint().getLongitudeE6()));
            }
        }
        return pins;
    }

    static void assertCentre(CheckData map, double lat, double lon) {
        GeoPoint centre = ((MapView) map.findViewById(R.id.mapView)).getMapCenter();
        // The expected degrees are truncated to microdegrees the same way pin does before the
        // exact comparison.
        assertEquals((int) (lat * 1e6), centre.getLatitudeE6());
        assertEquals((int) (lon * 1e6), centre.getLongitudeE6());
    }

    @Test
    public void routeShowsBikesNearTheOriginAndDocksNearTheDestination() throws Exception {
        CheckData map = route("Plaza España", "Delicias");
        // The expected order is the origin and destination pins, then the stations with free bikes
        // near the origin, then a station with free docks near the destination. The map centres on
        // the midpoint of origin and destination.
        List<String> expected = new ArrayList<String>();
        expected.add(pin("Origen", "Plaza España", "41.6518", "-0.8810"));
        expected.add(pin("Destino", "Delicias", "41.6585", "-0.9100"));
        expected.add(pin("Plaza España", "5 bicicletas libres", "41.6516", "-0.8806"));
        expected.add(pin("Paseo Independencia", "8 bicicletas libres", "41.6490", "-0.8845"));
        expected.add(pin("Estación Delicias", "14 plazas libres", "41.6590", "-0.9110"));
        assertEquals(expected, pins(map));
        assertCentre(map, (41.6518 + 41.6585) / 2, (-0.8810 + -0.9100) / 2);
        checkAbout(map);
        checkMenu(map);

        // A street that the geocoder does not know still gives a map.
        route("Calle Inexistente", "Delicias");
    }

    @Test
    public void allStationsAroundTheCityCentreWhenThereIsNoFix() throws Exception {
        CheckData map = open(click(launch(), R.id.button3));
        List<String> pins = pins(map);
        // With no location, all twelve stations appear twice: first as bike pins, then as dock
        // pins moved 0.001 degrees east. The map centres on the city centre.
        assertEquals(24, pins.size());
        assertEquals(pin("Plaza España", "5 bicicletas libres", "41.6516", "-0.8806"), pins.get(0));
        assertEquals(pin("Avenida Madrid", "5 bicicletas libres", "41.6570", "-0.9080"), pins.get(11));
        assertEquals(pin("Plaza España", "10 plazas libres", 41651600, (int) ((-0.8806 + 0.001) * 1e6)), pins.get(12));
        assertEquals(pin("Avenida Madrid", "0 plazas libres", 41657000, (int) ((-0.9080 + 0.001) * 1e6)), pins.get(23));
        assertCentre(map, 41.6561, -0.8773);
    }

    @Test
    public void myPositionIsTheOriginAndCentresTheMap() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.6500);
        fix.setLongitude(-0.8850);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // When radio2 is checked, a last known GPS location becomes the origin, with an empty
        // snippet. The route map centres on its midpoint with the destination, and the
        // all-stations map on its midpoint with the city centre.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity main = launch();
        type(main, R.id.editText2, "Delicias");
        click(main, R.id.editText2);
        click(main, R.id.radio2);
        CheckData map = open(click(main, R.id.button1));
        assertEquals(pin("Origen", "", "41.6500", "-0.8850"), pins(map).get(0));
        assertCentre(map, (41.6500 + 41.6585) / 2, (-0.8850 + -0.9100) / 2);

        map = open(click(launch(), R.id.button3));
        assertCentre(map, (41.6500 + 41.6561) / 2, (-0.8850 + -0.8773) / 2);
    }

    @Test
    public void tappingAPinShowsItsDetails() throws Exception {
        CheckData map = route("Plaza España", "Delicias");
        MapView view = map.findViewById(R.id.mapView);
        // Overlays 0 and 2 are each tapped at their first item's exact point, and the dialog must
        // show that item's title and snippet.
        for (int overlay : new int[] {0, 2}) {
            HelloItemizedOverlay pins = (HelloItemizedOverlay) view.getOverlays().get(overlay);
            OverlayItem item = pins.getItem(0);
            assertTrue(pins.onTap(item.getPoint(), view));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(item.getTitle(), shadowOf(dialog).getTitle().toString());
            assertEquals(item.getSnippet(), shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void refreshStartsTheMapAgainWithTheSameExtras() throws Exception {
        CheckData map = route("Plaza España", "Delicias");
        // started still holds the map's controller, because click only records the refresh intent
        // and starts nothing. Destroying that controller later must unregister the screen from
        // location updates.
        ActivityController<? extends Activity> host = FormTest.started;
        Intent again = click(map, R.id.buttonR);
        assertTrue(map.isFinishing());
        assertEquals("N", again.getStringExtra("full"));
        assertEquals("Plaza España", again.getStringExtra("start"));
        assertEquals("Delicias", again.getStringExtra("end"));
        // The new screen, opened from the same extras, must draw the same pins.
        assertEquals(pins(map), pins(open(again)));
        host.pause().stop().destroy();
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(map));
    }
}
