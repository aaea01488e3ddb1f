/*
 * Follows a first launch. The splash screen sends a new user to the consent screen, Continue
 * registers the device with the backend and stores its ids, and the next launch goes straight
 * home. setUp sets the network country to in so the stored country code can be checked. tearDown
 * resets BillingStandIn so purchases added in one test never reach the next. The last two tests
 * check that Continue either restores an owned purchase into all four unlock flags or unlocks
 * nothing.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("in");
    }

    @After
    public void tearDown() {
        BillingStandIn.reset();
    }

    /**
     * The policy screen finishes only after Continue's background work ends, so the helper waits
     * for finishing.
     */
    private PrivacyPolicy continueConsent() {
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        policy.findViewById(R.id.savelist).performClick();
        TestSupport.waitFor(policy::isFinishing);
        return policy;
    }

    @Test
    public void firstStartShowsConsentThenContinueRegistersAndOpensHome() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // First start launches the referrer service alongside the consent screen.
        assertEquals(ReferrerInstallService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());

        PrivacyPolicy policy = continueConsent();
        assertEquals(SplashScreen.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestSupport.prefs().getBoolean("verified", false));
        assertEquals("in", TestSupport.prefs().getString("countrycode", null));
        String adId = TestSupport.prefs().getString("adId", "NA");
        // NA is the not-set default. Registration must replace it and post exactly one postback
        // record for that id.
        assertNotEquals("NA", adId);
        assertEquals(1, TestSupport.records("postback", new JSONObject().put("adid", adId)).length());
        assertNotEquals("NA", TestSupport.prefs().getString("objectId", "NA"));

        // The app's own scheme must resolve to PolicyDisplay, so links to the policy open inside
        // the app.
        Intent policyLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("lanrirel.teccreations://"));
        assertEquals(PolicyDisplay.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(policyLink, 0).activityInfo.name);

        SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent home = shadowOf(second).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // With verified now stored, the splash skips consent and opens home with isLoaded false.
        assertFalse(home.getBooleanExtra("isLoaded", true));
    }

    @Test
    public void continueRestoresAnOwnedPurchase() {
        // Queues an owned ads_free purchase for the restore that Continue runs.
        BillingStandIn.addOwnedPurchase(new Purchase("ads_free", "token-1", Purchase.PurchaseState.PURCHASED, true));
        continueConsent();
        // The restore finishes in the background. adfree appearing is taken as the signal, and
        // then all four flags are checked.
        TestSupport.waitFor(() -> TestSupport.prefs().getBoolean("adfree", false));
        for (String pref : new String[]{"unlock_premium", "adfree", "get_address", "upgrade_pro"}) {
            assertTrue(pref, TestSupport.prefs().getBoolean(pref, false));
        }
    }

    @Test
    public void continueWithoutPurchasesUnlocksNothing() {
        continueConsent();
        assertFalse(TestSupport.prefs().getBoolean("adfree", false));
        assertFalse(TestSupport.prefs().getBoolean("upgrade_pro", false));
    }
}
