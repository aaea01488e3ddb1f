/*
 * Drives the places screens against the backend started by TestSupport: the category list, the
 * per-type list of nearby places, the detail screen and the map. Each test builds an activity with
 * Robolectric, waits on the main looper until background loading finishes, then lays out the
 * RecyclerView so that item views exist and can be clicked. The intent each click starts is read
 * from the activity's shadow and used to build the next activity. This lets the tests walk the
 * same path a user takes, from category to list to details to map.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * The coordinates travel as string extras and each screen passes them on. Callers wrap this
     * intent in new Intent(...) before adding extras, so the shared constant is never changed.
     */
    private static final Intent CONNAUGHT_PLACE = new Intent().putExtra("latitude", "28.6315").putExtra("longitude", "77.2167");

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // commit rather than apply, so the flag is written before any activity reads it during
        // setup.
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // In Robolectric a RecyclerView creates no item views until it is measured and laid out,
        // so without this findViewByPosition returns null. The 20000-pixel height lets many rows
        // be bound in one pass.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PlacesCategoryList places(String type) {
        PlacesCategoryList places = Robolectric.buildActivity(PlacesCategoryList.class,
                new Intent(CONNAUGHT_PLACE).putExtra("placescatkey", type)).setup().get();
        // The progress dialog is dismissed once the places request finishes. After that the
        // adapter is either set or, for a type with no results, still null.
        TestSupport.waitFor(() -> !places.progressDialog.isShowing());
        return places;
    }

    @Test
    public void categoriesAreListedAndOpenThePlacesOfTheirType() {
        PlacesCategory categories = Robolectric.buildActivity(PlacesCategory.class, CONNAUGHT_PLACE).setup().get();
        // The adapter is attached only after the categories load, so the list is looked up and
        // laid out again on every poll.
        TestSupport.waitFor(() -> list(categories).getAdapter() != null);
        RecyclerView list = list(categories);
        assertEquals(89, list.getAdapter().getItemCount());
        // Row 4 may not be bound by the first layout. Scrolling to it and laying out again makes
        // its view available to click.
        list.scrollToPosition(4);
        list.layout(0, 0, 1000, 20000);
        list.getLayoutManager().findViewByPosition(4).performClick();
        Intent opened = shadowOf(categories).getNextStartedActivity();
        // Row 4 maps to the type key art_gallery, and the location is passed on unchanged.
        assertEquals("art_gallery", opened.getStringExtra("placescatkey"));
        assertEquals("28.6315", opened.getStringExtra("latitude"));
    }

    @Test
    public void nearbyPlacesOfTheTypeNearestFirstOrNone() {
        PlacesCategoryList restaurants = places("restaurant");
        RecyclerView list = list(restaurants);
        // Two restaurants are near the point, and row 0 holds the first one expected.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Connaught Kitchen", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.placename)).getText().toString());
        // A type with no nearby results never gets an adapter.
        assertNull(list(places("zoo")).getAdapter());
    }

    @Test
    public void placeDetailsShowTheServiceFieldsAndLocateOpensTheMap() {
        PlacesCategoryList hospitals = places("hospital");
        list(hospitals).getLayoutManager().findViewByPosition(0).performClick();
        Intent chosen = shadowOf(hospitals).getNextStartedActivity();
        // The first hospital row carries its place id, which the details screen uses to fetch the
        // record.
        assertEquals("place-rml-hospital", chosen.getStringExtra("placeid"));
        PlacesDetails details = Robolectric.buildActivity(PlacesDetails.class, chosen).setup().get();
        // The fields fill in after the details request returns. The Address prefix shows that the
        // response has been applied.
        TestSupport.waitFor(() -> text(details, R.id.address).startsWith("Address: "));
        assertEquals("City Hospital", text(details, R.id.title));
        assertEquals("Address: Baba Kharak Singh Marg, New Delhi, Delhi 110001, India", text(details, R.id.address));
        assertEquals("Rating: 3.9", text(details, R.id.rating));
        assertEquals("Website: https://city-hospital.example", text(details, R.id.website));
        details.findViewById(R.id.locate).performClick();
        // The map screen is started after the locate click is handled, so the helper polls for the
        // started intent.
        Intent map = TestSupport.waitForStarted(details);
        assertEquals(PlacesOnMap.class.getName(), map.getComponent().getClassName());
        assertEquals("28.627", map.getStringExtra("latitude"));

        PlacesOnMap onMap = Robolectric.buildActivity(PlacesOnMap.class, map).setup().get();
        // Both the map view and its marker appear only after the map finishes loading, so each
        // poll checks both before the single marker is read.
        TestSupport.waitFor(() -> MapsTest.mapView(onMap.getWindow().getDecorView()) != null
                && ((GoogleMap.MapView) MapsTest.mapView(onMap.getWindow().getDecorView())).getMap().getMarkers().size() == 1);
        assertEquals(28.627, ((GoogleMap.MapView) MapsTest.mapView(onMap.getWindow().getDecorView())).getMap()
                .getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void placeWithoutWebsiteShowsNA() {
        PlacesCategoryList atms = places("atm");
        list(atms).getLayoutManager().findViewByPosition(0).performClick();
        PlacesDetails details = Robolectric.buildActivity(PlacesDetails.class, shadowOf(atms).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(details, R.id.website).startsWith("Website: "));
        // Missing website and rating values are shown as NA rather than left blank.
        assertEquals("Website: NA", text(details, R.id.website));
        assertEquals("Rating: NA", text(details, R.id.rating));
    }
}
