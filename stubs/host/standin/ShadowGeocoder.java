// Stand-in for the device's geocoding service, which Robolectric lacks: a shadow of
// android.location.Geocoder that looks names up in streets.csv. "STREET,Zaragoza,España" gives
// that street, an empty street or "Zaragoza,España" the city centre, an unknown name no result.
package standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    private static final String CITY = "Zaragoza,España";
    private static final Map<String, double[]> STREETS = new HashMap<String, double[]>();

    static {
        for (String[] s : BiziServer.rows("/streets.csv")) {
            STREETS.put(s[0].toLowerCase(Locale.ROOT), new double[] {Double.parseDouble(s[1]), Double.parseDouble(s[2])});
        }
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String street = locationName.endsWith(CITY)
                ? locationName.substring(0, locationName.length() - CITY.length()).replaceFirst(",$", "")
                : locationName;
        double[] point = STREETS.get(street.isEmpty() ? "zaragoza" : street.trim().toLowerCase(Locale.ROOT));
        List<Address> found = new ArrayList<Address>();
        // Gives at most one address, whatever maxResults is, with only its feature name and
        // coordinates set; the platform Geocoder may return up to maxResults addresses from its
        // backend.
        if (point != null && maxResults > 0) {
            Address address = new Address(new Locale("es", "ES"));
            address.setFeatureName(street);
            address.setLatitude(point[0]);
            address.setLongitude(point[1]);
            found.add(address);
        }
        return found;
    }
}
