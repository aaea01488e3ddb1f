/* Stand-in for the phone's geocoding service (the host's part, like the start runner): a Robolectric
 * shadow of Geocoder.getFromLocation, applied to every test and to the start command by
 * robolectric.properties. It answers from the stand-in server's seed places by its reverse geocoding
 * rule: the nearest place within 50 km gives the address line, locality, postal code and country;
 * an empty list where there is none. */
package standin;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric runs getFromLocation here in place of Geocoder's own method, so the result depends
 * only on the seed places and the query point.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Filled on the first lookup and then reused by every later one on any Geocoder, so a seed
     * that changes afterwards is not read again.
     */
    private static List<JsonObject> places;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (places == null) places = StandInServer.places(StandInServer.readSeed());
        List<Address> found = new ArrayList<>();
        for (JsonObject geocode : StandInServer.geocodes(places, new double[]{latitude, longitude})) {
            // The check comes before each add, so a maxResults of 0 gives an empty list and a
            // negative value never stops the loop.
            if (found.size() == maxResults) break;
            Address address = new Address(Locale.getDefault());
            // Each address keeps the queried coordinates, not those of the matched place.
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, geocode.get("formatted_address").getAsString());
            for (JsonElement component : geocode.getAsJsonArray("address_components")) {
                String name = component.getAsJsonObject().get("long_name").getAsString();
                // Only a component's first type is read; a component whose first type is not
                // locality, postal_code or country sets nothing.
                String type = component.getAsJsonObject().getAsJsonArray("types").get(0).getAsString();
                if (type.equals("locality")) address.setLocality(name);
                else if (type.equals("postal_code")) address.setPostalCode(name);
                else if (type.equals("country")) address.setCountryName(name);
            }
            found.add(address);
        }
        return found;
    }
}
