/*
 * Builds Maps web service URLs from a point and a key, GETs them through downloadUrl and readBody,
 * and turns the JSON into AddressDetails, a list of Place or PlaceDetails. Each public lookup
 * catches every exception, prints it and returns null (or the list built so far), so callers see
 * one failure result whatever went wrong. The object keeps no state between calls: downloadUrl
 * opens a new connection each time and readBody always disconnects it.
 */
package lanrirel.teccreations;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of Google's web services at maps.googleapis.com: reverse geocoding and places. Every call
 * blocks, so it runs off the UI thread.
 */
public class ActivityHelper {
    /**
     * Base of every request URL; each method appends the endpoint path and its query string.
     */
    static final String MAPS_API = "https://maps.googleapis.com/maps/api/";

    public ActivityHelper(Context context) {
    }

    /** The address at the point, or null when the service finds none or cannot be reached. */
    public AddressDetails reverseGeocode(String latitude, String longitude, String key) {
        try {
            // Latitude and longitude go into the URL as given and only the key is URL-encoded; a
            // body that is not JSON makes the JSONObject constructor throw, which the catch below
            // turns into null.
            JSONObject response = new JSONObject(downloadUrl(MAPS_API + "geocode/json?latlng=" + latitude + ","
                    + longitude + "&key=" + URLEncoder.encode(key, "UTF-8")));
            JSONArray results = response.optJSONArray("results");
            // Any status other than "OK" counts as no address, as does a missing or empty results
            // array.
            if (!"OK".equals(response.optString("status")) || results == null || results.length() == 0) {
                return null;
            }
            // Only the first result is read.
            JSONObject result = results.getJSONObject(0);
            String country = null, postalCode = null, locality = null;
            JSONArray components = result.getJSONArray("address_components");
            // Scans every component and every type on it; a later component of the same type
            // overwrites an earlier one, and a part with no matching component stays null. For
            // components [locality "Pune", country "India"] the result has locality Pune, country
            // India and a null postal code.
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                for (int t = 0; t < types.length(); t++) {
                    String type = types.getString(t);
                    if (type.equals("country")) country = component.getString("long_name");
                    else if (type.equals("postal_code")) postalCode = component.getString("long_name");
                    else if (type.equals("locality")) locality = component.getString("long_name");
                }
            }
            // getString throws when formatted_address is absent, which sends the whole lookup to
            // the catch and null.
            return new AddressDetails(country, postalCode, locality, result.getString("formatted_address"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Places of the type near the point, nearest first; empty when there are none. */
    public ArrayList<Place> getNearbyPlaces(String latitude, String longitude, String type, String key) {
        // Created before the try so it is returned even on failure: if the third result is
        // malformed, the first two are still returned.
        ArrayList<Place> places = new ArrayList<>();
        try {
            // Radius is fixed at 5000 metres; type and key are URL-encoded.
            JSONObject response = new JSONObject(downloadUrl(MAPS_API + "place/nearbysearch/json?location=" + latitude
                    + "," + longitude + "&radius=5000&type=" + URLEncoder.encode(type, "UTF-8")
                    + "&key=" + URLEncoder.encode(key, "UTF-8")));
            JSONArray results = response.optJSONArray("results");
            // The status is not checked here: a response without a results array leaves the list
            // empty.
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // A result without geometry.location, place_id or name throws and ends the loop at
                // that result.
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                // A missing vicinity or rating becomes "NA"; the rating is kept as text, so 4.5
                // becomes "4.5".
                places.add(new Place(result.getString("place_id"), result.getString("name"),
                        result.optString("vicinity", "NA"), result.has("rating") ? result.get("rating").toString() : "NA",
                        location.getDouble("lat"), location.getDouble("lng")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /** The place's details, or null when the service does not know it. */
    public PlaceDetails getPlaceDetails(String placeId, String key) {
        try {
            // Asks only for the formatted_address and website fields.
            JSONObject response = new JSONObject(downloadUrl(MAPS_API + "place/details/json?place_id="
                    + URLEncoder.encode(placeId, "UTF-8") + "&fields=formatted_address,website&key="
                    + URLEncoder.encode(key, "UTF-8")));
            JSONObject result = response.optJSONObject("result");
            if (!"OK".equals(response.optString("status")) || result == null) {
                return null;
            }
            // optString with a null fallback leaves an absent field null rather than an empty
            // string.
            return new PlaceDetails(result.optString("formatted_address", null), result.optString("website", null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The body of a GET of the address. */
    public String downloadUrl(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Connecting and reading each give up after 60 seconds with an IOException.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        // readBody disconnects the connection whether reading succeeds or fails.
        return readBody(connection);
    }

    /** The response body of the connection, its lines joined. */
    static String readBody(HttpURLConnection connection) throws IOException {
        StringBuilder body = new StringBuilder();
        // Decodes as UTF-8; getInputStream throws IOException on an HTTP error status, so error
        // bodies are never read here.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them; the JSON
            // parsing that follows does not need them.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
        } finally {
            connection.disconnect();
        }
        return body.toString();
    }
}
