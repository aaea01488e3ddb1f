/*
 * Exercises the home screen and the main menu under Robolectric by clicking their views and
 * options-menu items, then checking which screen starts, which shared preferences change and which
 * records reach the backend. Preferences are always written before an activity is built, because
 * the screens read them while being set up. Asynchronous work is awaited through
 * TestSupport.waitFor, and started intents through TestSupport.waitForStarted. tearDown clears the
 * static billing and consent state so that it cannot carry over into later tests. The helpers
 * target, nextStarted and choose turn started intents and menu selections into strings or actions
 * the assertions can compare.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test has a backend that its clicks can report to and
        // that TestSupport.records can query.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // BillingStandIn keeps products and queued purchases in static state. Without this reset,
        // a purchase queued by completeNextFlowWith but never used would complete a billing flow
        // in a later test.
        BillingStandIn.reset();
        // menuItemsOpenPolicySubscriptionsAndPrivacyOptionsWhenTheStartFoundThemRequired sets
        // REQUIRED, and that status is static, so it is put back to NOT_REQUIRED after every test.
        ConsentInformation.setStandInStatus(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
    }

    private static String target(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString() : intent.getComponent().getShortClassName();
    }

    /**
     * Goes through TestSupport.waitForStarted rather than reading the next started intent
     * directly, so a screen that starts asynchronously after a click is still caught.
     */
    private static String nextStarted(Activity activity) {
        return target(TestSupport.waitForStarted(activity));
    }

    /** Builds the screen's options menu as the action bar does and chooses the item. */
    static android.view.Menu choose(Activity activity, int item) {
        // A bare MenuBuilder lets the activity's own onCreateOptionsMenu inflate the items.
        // performIdentifierAction then dispatches the selection. The menu is returned so a caller
        // can select more items or check item visibility without building it again.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(item, 0);
        return menu;
    }

    private HomeActivity home() {
        // setup drives the activity through create, start and resume, so its layout and preference
        // reads are complete before it is returned.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void homeLayoutFollowsAdFreeAndTitle() {
        HomeActivity withAds = home();
        // With adfree unset, the screen keeps its ad view.
        assertEquals("Live Mobile Location", withAds.getSupportActionBar().getTitle().toString());
        assertNotNull(withAds.findViewById(R.id.adview));
        // The flag is read when the activity is created, so a second activity is built after
        // committing it. That screen has no ad view, and its ad-free tile is GONE.
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
        HomeActivity adFree = home();
        assertNull(adFree.findViewById(R.id.adview));
        assertEquals(View.GONE, adFree.findViewById(R.id.adfree).getVisibility());
    }

    @Test
    public void homeButtonsOpenMenuSavedRateShareAndPolicy() {
        // With adfree set, the home screen has no ad view, so the clicks below test only
        // navigation.
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
        HomeActivity home = home();
        home.findViewById(R.id.livemobilelocation).performClick();
        assertEquals(".MenuActivity", nextStarted(home));
        home.findViewById(R.id.recentlocations).performClick();
        assertEquals(".SavedLocations", nextStarted(home));
        home.findViewById(R.id.rate).performClick();
        // The rate button opens the store listing through the market scheme. The house ad in
        // homeFallsBackToTheHouseAdAndReportsIt uses an https store link instead.
        assertEquals("android.intent.action.VIEW market://details?id=lanrirel.teccreations", nextStarted(home));
        home.findViewById(R.id.share).performClick();
        // Share starts an intent that wraps the real one in EXTRA_INTENT, so the text is read from
        // the wrapped intent.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Find Live Mobile Location and GPS Coordinates!"));
        // The privacy policy is an options-menu item rather than a view, so it is selected through
        // choose.
        choose(home, R.id.privacypolicy);
        assertEquals(".PolicyDisplay", nextStarted(home));
    }

    @Test
    public void homeBackAsksAndExitFinishes() {
        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Back does not finish the screen directly; it starts LastActivity for a result.
        home.onBackPressed();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(".LastActivity", target(ask));
        // RESULT_CANCELED leaves home running. Only result code 1 finishes it, not RESULT_OK (-1).
        shadowOf(home).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
        shadowOf(home).receiveResult(ask, 1, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeAdFreeTileOpensUpgradeWithCachedConfig() {
        // With this cached config present, the ad-free tile opens UpgradePro instead of starting a
        // billing flow.
        TestSupport.prefs().edit().putString("appcondHomeactivity", "{}").commit();
        HomeActivity home = home();
        home.findViewById(R.id.adfree).performClick();
        assertEquals(".UpgradePro", nextStarted(home));
    }

    @Test
    public void homeAdFreeTileBuysThroughBillingOnlyWhenPaid() throws Exception {
        // One-time product "ads_free" priced at 1_990_000 micros. Dividing by 1_000_000 gives
        // 1.99, the price the backend record must show.
        BillingStandIn.addProduct(new ProductDetails("ads_free", "inapp", "Ad Free", "No ads",
                new ProductDetails.OneTimePurchaseOfferDetails("$1.99", 1_990_000, "USD", "offer"), null));
        HomeActivity unpaid = home();
        TestSupport.waitFor(() -> true);
        unpaid.findViewById(R.id.adfree).performClick();
        TestSupport.waitFor(() -> true);
        // No purchase is queued, so the flow ends without a purchase and adfree stays false.
        assertFalse(TestSupport.prefs().getBoolean("adfree", false));

        // Queues a PURCHASED result for the next billing flow. A new activity is built after
        // queuing, so its click picks the purchase up.
        BillingStandIn.completeNextFlowWith(new Purchase("ads_free", "home-token", Purchase.PurchaseState.PURCHASED, false));
        HomeActivity home = home();
        TestSupport.waitFor(() -> true);
        home.findViewById(R.id.adfree).performClick();
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("adfree", false));
        JSONObject where = new JSONObject().put("purchaseToken", "home-token");
        // A query that throws while the backend catches up counts as not yet done, so waitFor
        // keeps checking instead of the test failing.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("AdFreePurchase", where).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("1.99", TestSupport.records("AdFreePurchase", where).getJSONObject(0).getString("price"));
    }

    @Test
    public void homeFallsBackToTheHouseAdAndReportsIt() throws Exception {
        // The nanoTime suffix makes the adid unique, so the record counts below match only this
        // test's impression and click.
        String adId = "ad-house-" + System.nanoTime();
        TestSupport.prefs().edit().putString("adId", adId).commit();
        HomeActivity home = home();
        // adfree is unset here, and the house ad's call-to-action view appears asynchronously, so
        // the test waits for it to exist before clicking.
        TestSupport.waitFor(() -> home.findViewById(R.id.native_ad_call_to_action) != null);
        JSONObject mine = new JSONObject().put("adid", adId);
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("AdImpression", mine).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        home.findViewById(R.id.native_ad_call_to_action).performClick();
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=lanrirel.teccreations", nextStarted(home));
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("AdClick", mine).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void menuTilesLogTheirEventAndOpenTheirScreens() throws Exception {
        String adId = "ad-menu-" + System.nanoTime();
        TestSupport.prefs().edit().putString("adId", adId).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // tiles and screens are parallel arrays: clicking tile i must start screen i.
        int[] tiles = {R.id.mylocation, R.id.numberlocmenu, R.id.rechargeplans, R.id.flashlight, R.id.deviceinfo, R.id.isdcodes, R.id.savedloc};
        String[] screens = {".YourLocation", ".OperatorSearch", ".PlansSelection", ".FlashLight", ".DeviceInformation", ".ISDCodes", ".SavedLocations"};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            assertEquals(screens[i], nextStarted(menu));
        }
        TestSupport.waitFor(() -> {
            try {
                // Each of the seven tile clicks logs one Event for this adid. The ISD codes tile,
                // at index 5, is the one logged with tag "ISDCodes_MA_LL1".
                return TestSupport.records("Event", new JSONObject().put("adid", adId)).length() == 7;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, TestSupport.records("Event", new JSONObject().put("adid", adId).put("tag", "ISDCodes_MA_LL1")).length());
    }

    @Test
    public void menuUpgradeRoutesByCountryConfig() {
        // The country code "in" is listed in onlyInAppCountries, so upgrade goes to
        // UpgradeProInapp. "us" is in monthlyCountries and goes to UpgradePro with monthly set.
        // Each country change needs a new MenuActivity, because the code is read at setup.
        TestSupport.prefs().edit().putString("appconditions",
                "{\"onlyInAppCountries\":[\"in\"],\"monthlyCountries\":[\"us\"]}").putString("countrycode", "in").commit();
        MenuActivity india = Robolectric.buildActivity(MenuActivity.class).setup().get();
        india.findViewById(R.id.adfree).performClick();
        assertEquals(".UpgradeProInapp", nextStarted(india));

        TestSupport.prefs().edit().putString("countrycode", "us").commit();
        MenuActivity us = Robolectric.buildActivity(MenuActivity.class).setup().get();
        us.findViewById(R.id.adfree).performClick();
        // Waits for the intent itself rather than its name, so its monthly extra can be checked as
        // well.
        Intent upgrade = TestSupport.waitForStarted(us);
        assertEquals(".UpgradePro", target(upgrade));
        assertTrue(upgrade.getBooleanExtra("monthly", false));

        TestSupport.prefs().edit().putBoolean("adfree", true).commit();
        MenuActivity adFree = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Once adfree is set, a new menu hides the whole upgrade layout.
        assertEquals(View.GONE, adFree.findViewById(R.id.adfreelayout).getVisibility());
    }

    @Test
    public void menuItemsOpenPolicySubscriptionsAndPrivacyOptionsWhenTheStartFoundThemRequired() {
        // The status has to be set before SplashScreen runs; the privacy settings item depends on
        // what that start saw, not on the status when the menu is built.
        ConsentInformation.setStandInStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        Robolectric.buildActivity(SplashScreen.class).setup();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        android.view.Menu options = choose(menu, R.id.privacypolicy);
        assertEquals(".PolicyDisplay", nextStarted(menu));
        // The returned menu is reused, so the remaining items are selected on the same inflated
        // instance.
        options.performIdentifierAction(R.id.managesubs, 0);
        assertEquals("android.intent.action.VIEW https://play.google.com/store/account/subscriptions", nextStarted(menu));
        assertTrue(options.findItem(R.id.privacysettings).isVisible());
        // The form counter is static, so it is compared with its value just before selecting the
        // item rather than with an absolute number.
        int shown = UserMessagingPlatform.privacyOptionsFormsShown;
        options.performIdentifierAction(R.id.privacysettings, 0);
        assertEquals(shown + 1, UserMessagingPlatform.privacyOptionsFormsShown);

        ConsentInformation.setStandInStatus(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        // A fresh SplashScreen run under NOT_REQUIRED is what makes a later menu hide the item
        // again.
        Robolectric.buildActivity(SplashScreen.class).setup();
        MenuActivity later = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertFalse(choose(later, R.id.privacypolicy).findItem(R.id.privacysettings).isVisible());
    }
}
