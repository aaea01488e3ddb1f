/*
 * Tests the map screens by locating the map's view in the activity window, dispatching taps at
 * pixel offsets from its centre, and checking what follows. Checked results include started
 * intents and their extras, info window text, the map's markers and polylines, and the preferences
 * saved after a geocoded device fix. Every test runs ad-free with a backend started. The tap
 * helper waits for the map view before dispatching, since the view can appear after setup returns.
 * The tests rely on right of centre being east and below centre being south: longitude grows with
 * dx and latitude falls with dy.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Every screen here is built ad-free, so the map view is searched for without ad views
        // present.
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
    }

    /** The map's view: the one view the renderer puts on screen. */
    static ViewGroup mapView(View root) {
        // The view is matched by a class name ending in "GoogleMap$MapView" rather than by type.
        // The depth-first search returns the first match, or null when none is attached yet.
        if (root.getClass().getName().endsWith("GoogleMap$MapView")) return (ViewGroup) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewGroup found = mapView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap dx, dy pixels from the middle of the map. */
    static void tap(Activity activity, float dx, float dy) {
        // Waiting first matters: before the map view exists, mapView returns null and the dispatch
        // below would throw.
        TestSupport.waitFor(() -> mapView(activity.getWindow().getDecorView()) != null);
        ViewGroup map = mapView(activity.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP with equal down and event times is the whole tap. Its position is the
        // view's centre shifted by dx to the right and dy downward.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f + dx, map.getHeight() / 2f + dy, 0));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    @Test
    public void mainActivityPicksPointsAndOpensTheirLocation() {
        // MainActivity takes latitude and longitude as double extras, whereas LiveAddress,
        // GPSCoordinates and RouteFinder take them as strings.
        Intent given = new Intent().putExtra("latitude", 28.6).putExtra("longitude", 77.2).putExtra("countryName", "India")
                .putExtra("postalCode", "110001").putExtra("locality", "New Delhi").putExtra("formatAddress", "Janpath");
        MainActivity main = open(MainActivity.class, given);
        assertEquals("Click on the map to find any location", ((TextView) main.findViewById(R.id.textview)).getText().toString());
        // The map view's first child is the info window, titled "Your Location" for the point
        // given at start.
        assertEquals("Your Location", ((TextView) mapView(main.getWindow().getDecorView()).getChildAt(0)).getText().toString());

        // A tap 200 px right of centre keeps latitude 28.6 but lands further east, so the string
        // longitude extra parses above 77.2.
        tap(main, 200, 0);
        Intent picked = TestSupport.waitForStarted(main);
        assertEquals(YourLocation.class.getName(), picked.getComponent().getClassName());
        assertEquals(28.6, Double.parseDouble(picked.getStringExtra("latitude")), 1e-9);
        assertTrue(Double.parseDouble(picked.getStringExtra("longitude")) > 77.2);

        // After a second tap, clicking the info window starts a screen that carries the country
        // and address extras given at start.
        tap(main, 200, 0);
        TestSupport.waitForStarted(main);
        mapView(main.getWindow().getDecorView()).getChildAt(0).performClick();
        Intent fromInfo = TestSupport.waitForStarted(main);
        assertEquals("India", fromInfo.getStringExtra("countryName"));
        assertEquals("Janpath", fromInfo.getStringExtra("formatAddress"));
    }

    @Test
    public void mainActivityWithoutCountryCannotLocate() {
        // No countryName is given, so clicking the info window shows the failure toast instead of
        // opening a location.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("latitude", 28.6).putExtra("longitude", 77.2));
        tap(main, 0, 0);
        TestSupport.waitForStarted(main);
        mapView(main.getWindow().getDecorView()).getChildAt(0).performClick();
        assertEquals("Unable to find your location.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveAddressOpensTheTappedPoint() {
        // "NA" is not a number. A tap at the centre then reports latitude 0.0, so the map starts
        // at the origin.
        LiveAddress na = open(LiveAddress.class, new Intent().putExtra("latitude", "NA"));
        tap(na, 0, 0);
        Intent atOrigin = TestSupport.waitForStarted(na);
        assertEquals(0.0, Double.parseDouble(atOrigin.getStringExtra("latitude")), 1e-9);

        LiveAddress live = open(LiveAddress.class, new Intent().putExtra("latitude", "28.6").putExtra("longitude", "77.2"));
        // A tap 300 px below centre lands further south, so the picked latitude falls below 28.6.
        tap(live, 0, 300);
        Intent picked = TestSupport.waitForStarted(live);
        assertEquals(YourLocation.class.getName(), picked.getComponent().getClassName());
        assertTrue(Double.parseDouble(picked.getStringExtra("latitude")) < 28.6);
    }

    @Test
    public void gpsCoordinatesTapShowsTheCoordinatesAndDetails() {
        GPSCoordinates gps = open(GPSCoordinates.class, new Intent().putExtra("latitude", "28.6").putExtra("longitude", "77.2"));
        tap(gps, 0, 0);
        Intent details = TestSupport.waitForStarted(gps);
        assertEquals(LatLngDetails.class.getName(), details.getComponent().getClassName());
        // LatLngDetails receives a double "lat" extra, unlike the string extras the map screens
        // send to YourLocation.
        assertEquals(28.6, details.getDoubleExtra("lat", 0), 1e-9);
        View window = mapView(gps.getWindow().getDecorView()).getChildAt(0);
        assertEquals("Latitude: 28.6", ((TextView) window.findViewById(R.id.txtlat)).getText().toString());

        LatLngDetails shown = Robolectric.buildActivity(LatLngDetails.class, details).setup().get();
        assertEquals("28.6", ((TextView) shown.findViewById(R.id.txtView2)).getText().toString());
        shown.onBackPressed();
        // Back from LatLngDetails sets result code 2 for its caller.
        assertEquals(2, shadowOf(shown).getResultCode());
    }

    @Test
    public void gpsCoordinatesFromHomeGeocodesTheDeviceFix() {
        // Permission and the GPS provider are enabled before opening, so the screen can receive
        // the fix simulated below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open(GPSCoordinates.class, new Intent().putExtra("latitude", "NA").putExtra("from", "home"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6316);
        fix.setLongitude(77.2169);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // "loc" is awaited before reading the address preferences: it marks that geocoding of the
        // fix has been saved. The coordinates are stored as strings, so latitude reads back as
        // "28.6316".
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("loc", false));
        assertEquals("India", TestSupport.prefs().getString("countryName", null));
        assertEquals("110001", TestSupport.prefs().getString("postalCode", null));
        assertEquals("New Delhi", TestSupport.prefs().getString("locality", null));
        assertEquals("Block A, Connaught Place, New Delhi, Delhi 110001, India", TestSupport.prefs().getString("formatAddress", null));
        assertEquals("28.6316", TestSupport.prefs().getString("latitude", null));
    }

    @Test
    public void routeFinderDrawsTheRouteOfItsModeBetweenTwoTaps() {
        RouteFinder finder = open(RouteFinder.class, new Intent().putExtra("latitude", "28.6").putExtra("longitude", "77.2"));
        // Each mode button starts the route map with frommenu naming the route, such as "Walking
        // Route".
        finder.findViewById(R.id.walking).performClick();
        Intent walking = TestSupport.waitForStarted(finder);
        assertEquals("Walking Route", walking.getStringExtra("frommenu"));
        finder.findViewById(R.id.driving).performClick();
        assertEquals("Driving Route", TestSupport.waitForStarted(finder).getStringExtra("frommenu"));

        // The walking intent from above is reused, so the route map opens in walking mode.
        RoutefinderMap route = open(RoutefinderMap.class, walking);
        ViewGroup map = mapView(route.getWindow().getDecorView());
        // Two taps set the start and end points. The route is drawn asynchronously, so the test
        // waits for a polyline.
        tap(route, -100, -100);
        tap(route, 100, 100);
        TestSupport.waitFor(() -> polylines(map) > 0);
        // A third tap starts a new pair: it clears the route and leaves a single marker.
        tap(route, 150, -150);
        assertEquals(0, polylines(map));
        assertEquals(1, ((com.google.android.gms.maps.GoogleMap.MapView) map).getMap().getMarkers().size());
    }

    private static int polylines(ViewGroup mapView) {
        // Casts the view to reach the map behind it and counts the polylines drawn on it.
        return ((com.google.android.gms.maps.GoogleMap.MapView) mapView).getMap().getPolylines().size();
    }
}
