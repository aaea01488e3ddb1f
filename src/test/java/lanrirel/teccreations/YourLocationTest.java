/*
 * Exercises the location screen: showing and storing a GPS fix, asking for permission, a point
 * passed in the intent, getting, saving and sharing the address, and the purchase rules that lock
 * these features. setUp grants fine location, enables the GPS provider, and registers two products
 * with BillingStandIn: the full-price lifetime item and a discounted one. tearDown clears them
 * again. withFix builds the screen and delivers a fix. config writes the country code and the
 * appconditions JSON, which together decide which upgrade screen opens and whether the discount
 * offer appears. The last two tests cover SavedLocations, which reads the JSON list stored under
 * savedlocations.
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
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class YourLocationTest {

    /**
     * Kept from setUp so that withFix delivers fixes through the same manager the activity listens
     * on.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each price is given as display text and as micros, so 19.99 USD is 19_990_000.
        BillingStandIn.addProduct(new ProductDetails("unlock_premium", "inapp", "Lifetime PRO", "Forever",
                new ProductDetails.OneTimePurchaseOfferDetails("$19.99", 19_990_000, "USD", "lifetime"), null));
        BillingStandIn.addProduct(new ProductDetails("unlock_premium_1", "inapp", "Lifetime PRO offer", "Forever, half price",
                new ProductDetails.OneTimePurchaseOfferDetails("$9.99", 9_990_000, "USD", "offer"), null));
    }

    @After
    public void tearDown() {
        BillingStandIn.reset();
    }

    private YourLocation withFix() {
        YourLocation screen = Robolectric.buildActivity(YourLocation.class).setup().get();
        TestSupport.waitFor(() -> true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6315);
        fix.setLongitude(77.2167);
        fix.setTime(System.currentTimeMillis());
        // The fix reaches listeners the activity registered during setup, and its time is set to
        // now.
        shadowOf(locationManager).simulateLocation(fix);
        // The screen shows the latitude as the plain string, so a match means the fix was handled.
        TestSupport.waitFor(() -> text(screen, R.id.txtView2).equals("28.6315"));
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void adFree() {
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
    }

    private static void config(String countryCode, String json) {
        TestSupport.prefs().edit().putString("countrycode", countryCode).putString("appconditions", json).commit();
    }

    @Test
    public void fixIsShownStoredAndRatePromptShownOnce() {
        YourLocation screen = withFix();
        assertEquals("77.2167", text(screen, R.id.longitude2));
        assertEquals("28.6315", TestSupport.prefs().getString("latitude", null));
        assertTrue(TestSupport.prefs().getBoolean("loc", false));
        // The first fix also opens the rate prompt and then stores ratedisplay as false so the
        // prompt is not repeated.
        assertEquals(RateActivity.class.getName(), TestSupport.waitForStarted(screen).getComponent().getClassName());
        // The default is true, so only a stored false passes.
        assertFalse(TestSupport.prefs().getBoolean("ratedisplay", true));
    }

    @Test
    public void withoutPermissionItAsksForIt() {
        // This overrides the grant from setUp for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        YourLocation screen = Robolectric.buildActivity(YourLocation.class).setup().get();
        // Without the permission, the screen requests it.
        assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void pickedPointStandsForTheFix() {
        // Latitude and longitude extras are shown in place of a GPS fix.
        YourLocation screen = atPoint("12.5", "77.25");
        assertEquals("12.5", text(screen, R.id.txtView2));
        assertEquals("77.25", text(screen, R.id.longitude2));
    }

    private static YourLocation atPoint(String latitude, String longitude) {
        return Robolectric.buildActivity(YourLocation.class,
                new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude)).setup().get();
    }

    @Test
    public void getAddressWithoutAFixOrWithoutAnAddressSaysSo() {
        adFree();
        YourLocation none = Robolectric.buildActivity(YourLocation.class).setup().get();
        none.findViewById(R.id.addressget).performClick();
        // With no fix, the click only shows a toast saying details are unavailable.
        TestSupport.waitFor(() -> "Location details unavailable at this moment.".equals(ShadowToast.getTextOfLatestToast()));

        YourLocation nowhere = atPoint("12.5", "77.25");
        nowhere.findViewById(R.id.addressget).performClick();
        TestSupport.waitFor(() -> "Error occured while getting address.".equals(ShadowToast.getTextOfLatestToast()));
        // A point with no address shows an error toast and leaves the address field empty.
        assertEquals("", text(nowhere, R.id.address2));
    }

    @Test
    public void lockedGetAddressRoutesByConfig() {
        // us appears in monthlyCountries and not in onlyInAppCountries, so the locked click opens
        // UpgradePro with monthly true and the calling screen's name.
        config("us", "{\"onlyInAppCountries\":[\"in\"],\"monthlyCountries\":[\"us\"]}");
        YourLocation us = withFix();
        // Drops the rate prompt the fix started, so the next intent read is the upgrade screen.
        shadowOf(us).getNextStartedActivity();
        us.findViewById(R.id.addressget).performClick();
        Intent upgrade = TestSupport.waitForStarted(us);
        assertEquals(UpgradePro.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("YourLocation", upgrade.getStringExtra("activityname"));
        assertTrue(upgrade.getBooleanExtra("monthly", false));
    }

    @Test
    public void saveAndShareNeedProAndAnAddress() {
        YourLocation locked = withFix();
        locked.findViewById(R.id.save).performClick();
        // Without adfree, save and share are both refused with the same toast, before any address
        // check.
        assertEquals("Unlock PRO to use this feature.", ShadowToast.getTextOfLatestToast());
        locked.findViewById(R.id.share).performClick();
        assertEquals("Unlock PRO to use this feature.", ShadowToast.getTextOfLatestToast());

        adFree();
        YourLocation screen = withFix();
        // Clears whatever the fix started, so the intents read below come only from these clicks.
        shadowOf(screen).getNextStartedActivity();
        screen.findViewById(R.id.save).performClick();
        // With PRO unlocked but no address yet, each action is refused with its own toast.
        assertEquals("Can't save at this moment !! Address not available", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.share).performClick();
        assertEquals("Can't share at this moment !! Address not available", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.addressget).performClick();
        TestSupport.waitFor(() -> text(screen, R.id.address2).contains("Connaught Place"));
        screen.findViewById(R.id.share).performClick();
        // Share goes through a chooser, and the text carrying the address is in the wrapped
        // intent.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Connaught Place"));

        screen.findViewById(R.id.save).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaveLocation.class.getName(), ask.getComponent().getClassName());
        // Returning result 1 with a title, as SaveLocation does, stores the entry with that title
        // as its serial and shows a toast.
        shadowOf(screen).receiveResult(ask, 1, new Intent().putExtra("title", "Office"));
        assertEquals("Location Details Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.prefs().getString("savedlocations", "").contains("\"serial\":\"Office\""));
    }

    @Test
    public void lifetimePurchaseUnlocksGetAddressOnlyWhenPaid() throws Exception {
        config("in", "{\"onlyInAppCountries\":[\"in\"]}");
        YourLocation unpaid = withFix();
        TestSupport.waitFor(() -> text(unpaid, R.id.onetimeamount).length() > 0);
        // in appears in onlyInAppCountries, so the lifetime product's price is shown with the
        // Lifetime (PRO) suffix.
        assertEquals("$19.99 / Lifetime (PRO)", text(unpaid, R.id.onetimeamount));
        unpaid.findViewById(R.id.addressget).performClick();
        TestSupport.waitFor(() -> true);
        // No purchase flow completes here, so the click unlocks nothing.
        assertFalse(TestSupport.prefs().getBoolean("adfree", false));

        // The next purchase flow completes with a purchased unlock_premium under the token
        // yl-token.
        BillingStandIn.completeNextFlowWith(new Purchase("unlock_premium", "yl-token", Purchase.PurchaseState.PURCHASED, false));
        YourLocation paid = withFix();
        shadowOf(paid).getNextStartedActivity();
        TestSupport.waitFor(() -> text(paid, R.id.onetimeamount).length() > 0);
        paid.findViewById(R.id.addressget).performClick();
        // After the paid purchase the screen starts SplashScreen, and by then all four unlock
        // flags must be set.
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(paid).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SplashScreen.class.getName());
        });
        for (String pref : new String[]{"unlock_premium", "adfree", "get_address", "upgrade_pro"}) {
            assertTrue(pref, TestSupport.prefs().getBoolean(pref, false));
        }
        // The purchase is recorded exactly once in the backend's InAppPurchase class under its
        // token.
        assertEquals(1, TestSupport.records("InAppPurchase", new JSONObject().put("purchaseToken", "yl-token")).length());

        YourLocation fix = withFix();
        fix.findViewById(R.id.addressget).performClick();
        TestSupport.waitFor(() -> text(fix, R.id.address2).length() > 0);
        // Once unlocked, the fix's address, city and country fill in from the backend.
        assertEquals("Block A, Connaught Place, New Delhi, Delhi 110001, India", text(fix, R.id.address2));
        assertTrue(text(fix, R.id.city2).contains("New Delhi"));
        assertTrue(text(fix, R.id.country2).contains("India"));
        YourLocation picked = atPoint("28.6270", "77.2060");
        picked.findViewById(R.id.addressget).performClick();
        TestSupport.waitFor(() -> text(picked, R.id.address2).length() > 0);
        // A picked point gets its own address, not the fix's.
        assertEquals("Baba Kharak Singh Marg, New Delhi, Delhi 110001, India", text(picked, R.id.address2));
    }

    @Test
    public void discountOfferOpensOnceAndShowsTheConfig() {
        // The config enables the discount for in with minCount 3, and searchCount is already 3, so
        // creating the screen starts the offer at once with the offer product id.
        config("in", "{\"onlyInAppCountries\":[\"in\"],\"countryCodes\":[\"in\"],"
                + "\"inAppDiscount\":{\"enabled\":true,\"countryEnabled\":[true],\"offer\":{\"productId\":\"unlock_premium_1\"},\"minCount\":3},"
                + "\"discountScreen\":{\"texts\":{\"message\":\"Half price today\",\"upperText\":\"Offer\"},\"discountPercents\":[\"50% OFF\"]}}");
        TestSupport.prefs().edit().putInt("searchCount", 3).commit();
        YourLocation screen = Robolectric.buildActivity(YourLocation.class).setup().get();
        Intent offer = shadowOf(screen).getNextStartedActivity();
        assertEquals(InAppDiscountActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("unlock_premium_1", offer.getStringExtra("productid_offer"));

        InAppDiscountActivity discount = Robolectric.buildActivity(InAppDiscountActivity.class, offer).setup().get();
        // Opening the offer stores displaydialog as false, which is why the last YourLocation
        // below starts nothing.
        assertFalse(TestSupport.prefs().getBoolean("displaydialog", true));
        TestSupport.waitFor(() -> text(discount, R.id.pricediscount).length() > 0);
        assertEquals("Half price today", text(discount, R.id.message));
        assertEquals("50% OFF", text(discount, R.id.discountpercent));
        // The main price comes from unlock_premium and the discounted price from the offered
        // unlock_premium_1.
        assertEquals("$19.99", text(discount, R.id.pricemain));
        assertEquals("$9.99", text(discount, R.id.pricediscount));
        discount.findViewById(R.id.continuebtn).performClick();
        TestSupport.waitFor(() -> true);
        // Continue starts a purchase flow that never completes, so adfree stays false.
        assertFalse(TestSupport.prefs().getBoolean("adfree", false));
        discount.findViewById(R.id.notnow).performClick();
        assertTrue(discount.isFinishing());

        assertNull(shadowOf(Robolectric.buildActivity(YourLocation.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void savedLocationsListDeleteAndEmpty() {
        // Two entries with serial, title, note and code fields. The list shows them in reverse of
        // stored order, so Office is row 0.
        TestSupport.prefs().edit().putString("savedlocations",
                "[{\"serial\":\"Home\",\"title\":\"1 Janpath\",\"note\":\"28.6\",\"code\":\"77.2\"},"
                        + "{\"serial\":\"Office\",\"title\":\"2 Janpath\",\"note\":\"28.7\",\"code\":\"77.3\"}]").commit();
        SavedLocations saved = Robolectric.buildActivity(SavedLocations.class).setup().get();
        RecyclerView list = saved.findViewById(R.id.my_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Office", ((TextView) first.findViewById(R.id.name)).getText().toString());
        first.findViewById(R.id.delete).performClick();
        // A delete writes the shortened list back to prefs straight away.
        assertFalse(TestSupport.prefs().getString("savedlocations", "").contains("Office"));
        assertTrue(TestSupport.prefs().getString("savedlocations", "").contains("Home"));
        TestSupport.waitFor(() -> true);
        // The layout is run again so the remaining entry is bound at row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.delete).performClick();
        // Deleting the last entry shows the empty-state view.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.nosaved).getVisibility());

        TestSupport.prefs().edit().remove("savedlocations").commit();
        SavedLocations empty = Robolectric.buildActivity(SavedLocations.class).setup().get();
        // With no stored list, the screen shows a toast and the same empty-state view.
        assertEquals("No Saved Locations", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nosaved).getVisibility());
    }

    @Test
    public void savedLocationsUpgradeRoutesLikeTheMenu() {
        config("in", "{\"onlyInAppCountries\":[\"in\"]}");
        SavedLocations saved = Robolectric.buildActivity(SavedLocations.class).setup().get();
        // The options menu is built by hand so its upgrade action view can be clicked directly.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(saved);
        saved.onCreateOptionsMenu(menu);
        // With in listed in onlyInAppCountries, the action opens UpgradeProInapp.
        menu.findItem(R.id.upgrade).getActionView().performClick();
        assertEquals(UpgradeProInapp.class.getName(), TestSupport.waitForStarted(saved).getComponent().getClassName());
    }
}
