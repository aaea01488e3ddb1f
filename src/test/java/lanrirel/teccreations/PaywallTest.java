/*
 * Tests the two paywalls against products registered with BillingStandIn before each test.
 * UpgradePro sells the upgrade_pro subscription; UpgradeProInapp sells the unlock_premium one-time
 * product. Each screen picks an offer from intent extras and stored conditions, and shows its
 * price text. A click with no queued purchase only logs a backend record. With a purchase queued
 * by completeNextFlowWith, a click unlocks every PRO preference, records the purchase and restarts
 * SplashScreen. Other tests cover restore, close, which depends on the calling screen, and the
 * policy and unsubscribe links.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    /**
     * These four preferences are unlocked together; assertUnlocked requires all of them to match.
     */
    private static final String[] PRO = {"unlock_premium", "adfree", "get_address", "upgrade_pro"};

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Three base plans, priced in micros (2_990_000 is $2.99): "upgrade-pro-3" is free then
        // $2.99, "upgradepro-2" is $9.99, and "monthly-plan" is $0.99 then $7.99. Which plan a
        // screen shows depends on its extras and conditions.
        BillingStandIn.addProduct(new ProductDetails("upgrade_pro", "subs", "Upgrade PRO", "All features", null, Arrays.asList(
                offer("upgrade-pro-3", "trial-weekly", phase("Free", 0), phase("$2.99", 2_990_000)),
                offer("upgradepro-2", "monthly", phase("$9.99", 9_990_000)),
                offer("monthly-plan", "intro-monthly", phase("$0.99", 990_000), phase("$7.99", 7_990_000)))));
        // The one-time product at 19_990_000 micros, shown as "$19.99 / Lifetime".
        BillingStandIn.addProduct(new ProductDetails("unlock_premium", "inapp", "Lifetime PRO", "Forever",
                new ProductDetails.OneTimePurchaseOfferDetails("$19.99", 19_990_000, "USD", "lifetime"), null));
    }

    @After
    public void tearDown() {
        // Products, queued flows and owned purchases live in static state. Without this reset,
        // products added in setUp would accumulate across tests.
        BillingStandIn.reset();
    }

    private static SubscriptionOfferDetails offer(String basePlan, String token, PricingPhase... phases) {
        // The phases keep their given order. The first one is the trial or intro price, such as
        // "Free" before "$2.99".
        return new SubscriptionOfferDetails(basePlan, null, token, Arrays.asList(phases));
    }

    private static PricingPhase phase(String price, long micros) {
        // Every phase shares the currency USD and the period P1W; only the price text and micros
        // differ.
        return new PricingPhase(price, micros, "USD", "P1W", 1, 1);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Every screen opened here acts as if called from MenuActivity. That caller decides what
        // close does, as policyUnsubscribeAndCloseByCaller shows.
        T activity = Robolectric.buildActivity(type, intent.putExtra("activityname", "MenuActivity")).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertUnlocked(boolean unlocked) {
        // The preference name is the assertion message, so a failure names the preference that did
        // not match.
        for (String pref : PRO) assertEquals(pref, unlocked, TestSupport.prefs().getBoolean(pref, false));
    }

    @Test
    public void upgradeShowsTheOfferOfThePlan() {
        UpgradePro weekly = open(UpgradePro.class, new Intent());
        TestSupport.waitFor(() -> text(weekly, R.id.bottomtxt1).length() > 0);
        assertEquals("START FREE TRAIL", text(weekly, R.id.button));
        // With no extras the weekly trial offer is chosen: the free phase, then $2.99.
        assertEquals("Free 3-day trail, then $2.99 weekly", text(weekly, R.id.bottomtxt1));

        // monthly true switches to the "upgradepro-2" plan at $9.99.
        UpgradePro monthly = open(UpgradePro.class, new Intent().putExtra("monthly", true));
        TestSupport.waitFor(() -> text(monthly, R.id.bottomtxt1).length() > 0);
        assertEquals("Just $9.99 monthly", text(monthly, R.id.bottomtxt1));

        // The stored country, a matching referrer source and an enabled metaSourceConfig listing
        // "monthly-plan" together switch the screen to that plan's intro offer and the "CONTINUE"
        // button.
        TestSupport.prefs().edit().putString("countrycode", "br").putString("playreferrer", "utm_source=apps.facebook.com")
                .putString("appconditions", "{\"metaSourceConfig\":{\"enabled\":true,\"countries\":[\"br\"],"
                        + "\"subscriptionIds\":[\"monthly-plan\"],\"planTypes\":[\"monthly\"]}}").commit();
        UpgradePro meta = open(UpgradePro.class, new Intent());
        TestSupport.waitFor(() -> text(meta, R.id.bottomtxt1).length() > 0);
        assertEquals("CONTINUE", text(meta, R.id.button));
        assertEquals("3-day trail for $0.99, then $7.99 monthly", text(meta, R.id.bottomtxt1));
    }

    @Test
    public void subscribeRecordsTheTrialAndUnlocksOnlyWhenPaid() throws Exception {
        String adId = "ad-pay-" + System.nanoTime();
        TestSupport.prefs().edit().putString("adId", adId).commit();
        UpgradePro unpaid = open(UpgradePro.class, new Intent());
        // No purchase is queued, so the click logs one Trial for this adid and unlocks nothing.
        unpaid.findViewById(R.id.button).performClick();
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("Trial", new JSONObject().put("adid", adId)).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertUnlocked(false);

        // With a purchase queued, the new screen's click unlocks all four preferences, restarts
        // SplashScreen and records one Subscription with the token.
        BillingStandIn.completeNextFlowWith(new Purchase("upgrade_pro", "sub-token", Purchase.PurchaseState.PURCHASED, false));
        UpgradePro paid = open(UpgradePro.class, new Intent());
        paid.findViewById(R.id.button).performClick();
        Intent restart = TestSupport.waitForStarted(paid);
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertUnlocked(true);
        assertEquals(1, TestSupport.records("Subscription", new JSONObject().put("purchaseToken", "sub-token")).length());
    }

    @Test
    public void alreadyOwnedSubscriptionUnlocksAndRestarts() {
        // An owned purchase is found at start and sets upgrade_pro. The preferences are then
        // cleared, so the unlock checked after the click comes from the click itself.
        BillingStandIn.addOwnedPurchase(new Purchase("upgrade_pro", "owned-sub", Purchase.PurchaseState.PURCHASED, true));
        UpgradePro upgrade = open(UpgradePro.class, new Intent());
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("upgrade_pro", false));
        TestSupport.prefs().edit().clear().commit();
        upgrade.findViewById(R.id.button).performClick();
        assertEquals(SplashScreen.class.getName(), TestSupport.waitForStarted(upgrade).getComponent().getClassName());
        assertUnlocked(true);
    }

    @Test
    public void restoreNeedsAnUnlockedPref() {
        UpgradePro none = open(UpgradePro.class, new Intent());
        // With no PRO preference set, restore only shows a toast. Any single one, such as
        // get_address, is enough for it to restart SplashScreen.
        none.findViewById(R.id.restoretxt).performClick();
        assertEquals("No purchases to restore.", ShadowToast.getTextOfLatestToast());
        TestSupport.prefs().edit().putBoolean("get_address", true).commit();
        none.findViewById(R.id.restoretxt).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyUnsubscribeAndCloseByCaller() {
        UpgradePro upgrade = open(UpgradePro.class, new Intent());
        upgrade.findViewById(R.id.policy).performClick();
        assertEquals(PolicyDisplay.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
        // The unsubscribe view id is spelled "unsubscibe" in the layout and must be used as
        // written.
        upgrade.findViewById(R.id.unsubscibe).performClick();
        assertEquals("https://support.google.com/googleplay/answer/7018481", shadowOf(upgrade).getNextStartedActivity().getDataString());
        upgrade.findViewById(R.id.close).performClick();
        assertTrue(upgrade.isFinishing());
        // Closed from MenuActivity, the screen just finishes without starting anything. Closed
        // from SplashScreen, it starts MenuActivity instead.
        assertEquals(null, shadowOf(upgrade).getNextStartedActivity());

        UpgradePro fromSplash = Robolectric.buildActivity(UpgradePro.class, new Intent().putExtra("activityname", "SplashScreen")).setup().get();
        TestSupport.waitFor(() -> true);
        fromSplash.findViewById(R.id.close).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(fromSplash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lifetimeShowsPriceRecordsTheClickAndUnlocksOnlyWhenPaid() throws Exception {
        String adId = "ad-life-" + System.nanoTime();
        TestSupport.prefs().edit().putString("adId", adId).commit();
        UpgradeProInapp unpaid = open(UpgradeProInapp.class, new Intent());
        TestSupport.waitFor(() -> text(unpaid, R.id.bottomtxt2).length() > 0);
        // The price label comes from the one-time offer, followed by " / Lifetime".
        assertEquals("$19.99 / Lifetime", text(unpaid, R.id.bottomtxt2));
        unpaid.findViewById(R.id.button).performClick();
        // An unpaid click logs one InAppClick for this adid; the queued purchase below is what
        // unlocks and records an InAppPurchase.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("InAppClick", new JSONObject().put("adid", adId)).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertUnlocked(false);

        BillingStandIn.completeNextFlowWith(new Purchase("unlock_premium", "life-token", Purchase.PurchaseState.PURCHASED, false));
        UpgradeProInapp paid = open(UpgradeProInapp.class, new Intent());
        paid.findViewById(R.id.button).performClick();
        assertEquals(SplashScreen.class.getName(), TestSupport.waitForStarted(paid).getComponent().getClassName());
        assertUnlocked(true);
        assertEquals(1, TestSupport.records("InAppPurchase", new JSONObject().put("purchaseToken", "life-token")).length());
    }
}
