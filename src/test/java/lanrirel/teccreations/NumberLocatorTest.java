/*
 * Covers the number locator and its neighbours. OperatorSearch looks up a number by country and
 * starts NumberDetails, which shows the result and saves it to the recent list. RecentNumberSearch
 * lists and deletes saved searches, ISDCodes finds dialing codes, and two sub-menus forward extras
 * to further screens. search builds a fresh OperatorSearch for every lookup and returns its
 * started intent. details then builds NumberDetails from that intent, so anything NumberDetails
 * writes to preferences appears only after details is called.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NumberLocatorTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Screens are built ad-free, so the ad views do not affect these tests.
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
    }

    /** Searches the number in the country at that spinner position and returns the details screen. */
    private static Intent search(int country, String number) {
        // Spinner position 0 is the Indian list and position 1 the US list, as the tests below
        // show.
        OperatorSearch search = Robolectric.buildActivity(OperatorSearch.class).setup().get();
        ((Spinner) search.findViewById(R.id.country)).setSelection(country);
        ((EditText) search.findViewById(R.id.mobilenumber)).setText(number);
        search.findViewById(R.id.search).performClick();
        // Returns null when the click started nothing, which emptyNumberIsRefused relies on.
        return shadowOf(search).getNextStartedActivity();
    }

    private static NumberDetails details(Intent intent) {
        return Robolectric.buildActivity(NumberDetails.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void indianNumberShowsOperatorAndCircleAndIsSaved() {
        // The spaced input is saved as "9810123456", so the space is removed before lookup and
        // storage.
        Intent found = search(0, "98101 23456");
        assertEquals("Airtel", found.getStringExtra("provider"));
        assertEquals("Delhi NCR", found.getStringExtra("circle"));
        assertEquals(91, found.getIntExtra("code", 0));
        NumberDetails details = details(found);
        assertEquals("Airtel", text(details, R.id.name));
        assertEquals("Delhi NCR", text(details, R.id.locationName));
        assertTrue(TestSupport.prefs().getString("recentsearch", "").contains("9810123456"));
        // After a found number, "ratedisplay" is false, whatever default the read asks for.
        assertFalse(TestSupport.prefs().getBoolean("ratedisplay", true));
    }

    @Test
    public void longestPrefixWins() {
        // Both numbers share the prefix 981 but resolve to different providers, so the match goes
        // on to the longer prefixes 9811 and 9810.
        assertEquals("Vi", search(0, "9811000000").getStringExtra("provider"));
        assertEquals("Airtel", search(0, "9810000000").getStringExtra("provider"));
    }

    @Test
    public void usNumberShowsItsRegionAndCountry() {
        NumberDetails details = details(search(1, "2125550100"));
        // For a US number the fields are relabelled: network reads "Location: ", name holds the
        // region, locationName holds the country, and location reads "Country".
        assertEquals("Location: ", text(details, R.id.network));
        assertEquals("New York", text(details, R.id.name));
        assertEquals("United States", text(details, R.id.locationName));
        assertEquals("Country", text(details, R.id.location));
    }

    @Test
    public void unknownPrefixShowsNoDataAndIsNotSaved() {
        Intent none = search(0, "1234567890");
        // A miss is sent as result false. Details then shows the toast and saves nothing, so the
        // "recentsearch" key never appears.
        assertFalse(none.getBooleanExtra("result", true));
        details(none);
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.prefs().contains("recentsearch"));
    }

    @Test
    public void emptyNumberIsRefused() {
        assertNull(search(0, ""));
        assertEquals("Enter a mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentSearchesNewestFirstDeleteAndCapOfFifteen() {
        // Sixteen searches run, 9845000000 to 9845000015 (%02d pads i). With a cap of fifteen, the
        // oldest, 00, is dropped and 15 remains.
        for (int i = 0; i < 16; i++) details(search(0, String.format("98450000%02d", i)));
        String stored = TestSupport.prefs().getString("recentsearch", "");
        assertFalse(stored.contains("9845000000"));
        assertTrue(stored.contains("9845000015"));

        RecentNumberSearch recent = Robolectric.buildActivity(RecentNumberSearch.class).setup().get();
        RecyclerView list = recent.findViewById(R.id.my_recycler_view);
        // A RecyclerView creates no item views until it is measured and laid out. The 1000 by 5000
        // bounds give it room to lay out position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        assertEquals(15, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        // The newest search, 15, is listed first.
        assertEquals("9845000015", ((TextView) first.findViewById(R.id.number)).getText().toString());
        // Delete removes the number both from the stored string and from the adapter, leaving 14
        // items.
        first.findViewById(R.id.delete).performClick();
        assertFalse(TestSupport.prefs().getString("recentsearch", "").contains("9845000015"));
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void isdCodesShowChosenOrSearchedCountry() {
        ISDCodes codes = Robolectric.buildActivity(ISDCodes.class).setup().get();
        ListView list = codes.findViewById(R.id.countrylist);
        // Position 0 of the country list is Afghanistan, +93.
        list.performItemClick(null, 0, 0);
        Intent chosen = shadowOf(codes).getNextStartedActivity();
        assertEquals("Afghanistan", chosen.getStringExtra("name"));
        assertEquals("+93", chosen.getStringExtra("code"));

        ((EditText) codes.findViewById(R.id.searchtext)).setText("+44");
        // A search by dialing code such as "+44" finds the country, just as a click in the list
        // does.
        codes.findViewById(R.id.search).performClick();
        ISDDetails details = Robolectric.buildActivity(ISDDetails.class, shadowOf(codes).getNextStartedActivity()).setup().get();
        assertEquals("United Kingdom", text(details, R.id.name));
        assertEquals("+44", text(details, R.id.locationName));

        ((EditText) codes.findViewById(R.id.searchtext)).setText("Atlantis");
        // An unmatched name is sent as result false, and ISDDetails shows the same "No Data Found"
        // toast as a number miss.
        codes.findViewById(R.id.search).performClick();
        Intent none = shadowOf(codes).getNextStartedActivity();
        assertFalse(none.getBooleanExtra("result", true));
        Robolectric.buildActivity(ISDDetails.class, none).setup();
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveLocationButtonOnlyForListedCountry() {
        // The live location button shows only when lnShow is true and the stored country code is
        // in lnCountries. With "us" it stays GONE; with "in" it is VISIBLE, and a click raises
        // livelCount from 0 to 1.
        TestSupport.prefs().edit().putString("appconditions", "{\"lnCountries\":[\"in\"],\"lnShow\":true}")
                .putString("countrycode", "us").commit();
        assertEquals(View.GONE, details(search(0, "9810000000")).findViewById(R.id.lnNlayout).getVisibility());
        TestSupport.prefs().edit().putString("countrycode", "in").commit();
        NumberDetails listed = details(search(0, "9810000000"));
        assertEquals(View.VISIBLE, listed.findViewById(R.id.lnNlayout).getVisibility());
        listed.findViewById(R.id.lnN).performClick();
        assertEquals(YourLocation.class.getName(), TestSupport.waitForStarted(listed).getComponent().getClassName());
        assertEquals(1, TestSupport.prefs().getInt("livelCount", 0));
    }

    @Test
    public void subMenusStartTheirScreensWithExtras() {
        // LiveSubMenu takes doubles, forwards them as doubles to MainActivity, and forwards them
        // as the string "28.6" to LiveAddress.
        LiveSubMenu live = Robolectric.buildActivity(LiveSubMenu.class, new Intent()
                .putExtra("latitude", 28.6).putExtra("longitude", 77.2).putExtra("countryName", "India")).setup().get();
        live.findViewById(R.id.livelocation).performClick();
        Intent map = TestSupport.waitForStarted(live);
        assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(28.6, map.getDoubleExtra("latitude", 0), 0);
        assertEquals("India", map.getStringExtra("countryName"));
        live.findViewById(R.id.liveaddress).performClick();
        Intent address = TestSupport.waitForStarted(live);
        assertEquals(LiveAddress.class.getName(), address.getComponent().getClassName());
        assertEquals("28.6", address.getStringExtra("latitude"));
        live.findViewById(R.id.numberlocator).performClick();
        Intent sub = TestSupport.waitForStarted(live);
        assertEquals(NumberLocSubMenu.class.getName(), sub.getComponent().getClassName());

        // NumberLocSubMenu reuses the ids livelocation and liveaddress, but there they open
        // OperatorSearch and ISDCodes.
        NumberLocSubMenu numbers = Robolectric.buildActivity(NumberLocSubMenu.class, sub).setup().get();
        numbers.findViewById(R.id.livelocation).performClick();
        assertEquals(OperatorSearch.class.getName(), TestSupport.waitForStarted(numbers).getComponent().getClassName());
        numbers.findViewById(R.id.liveaddress).performClick();
        assertEquals(ISDCodes.class.getName(), TestSupport.waitForStarted(numbers).getComponent().getClassName());
    }
}
