/*
 * Drives RequestD, ReferrerInstallService, RequestSender and AddressFetchTask against the backend
 * that TestSupport starts before each test. Outcomes are checked by reading records back with
 * TestSupport.records or by polling the preferences. Sends finish on other threads, so every check
 * that waits for a change goes through TestSupport.waitFor.
 */
package lanrirel.teccreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    private JSONObject postback(String adId) throws Exception {
        // Throws when no postback has that adid, which the waitFor predicates catch and count as
        // not yet.
        return TestSupport.records("postback", new JSONObject().put("adid", adId)).getJSONObject(0);
    }

    private void runReferrerService() {
        Robolectric.buildService(ReferrerInstallService.class).create().startCommand(0, 1);
    }

    @Test
    public void referrerServiceFillsTheOnePendingPostback() throws Exception {
        // Each test uses its own adid, so its postback lookups never match records left by another
        // test.
        TestSupport.prefs().edit().putString("adId", "ad-referrer-1").commit();
        new RequestD(app).sendPostback("ad-referrer-1");
        // Stored after the postback exists, so the record starts as "NA" and only the service can
        // change it.
        TestSupport.prefs().edit().putString("referrer", "utm_source=google").commit();
        runReferrerService();
        TestSupport.waitFor(() -> {
            try {
                return postback("ad-referrer-1").getString("referrer").equals("utm_source=google");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void referrerServiceLeavesTwoMatchingPostbacksAlone() throws Exception {
        TestSupport.prefs().edit().putString("adId", "ad-referrer-2").commit();
        new RequestD(app).sendPostback("ad-referrer-2");
        new RequestD(app).sendPostback("ad-referrer-2");
        TestSupport.prefs().edit().putString("referrer", "utm_source=google").commit();
        runReferrerService();
        // Gives the service time to act before asserting that the postback was left unchanged.
        Thread.sleep(1500);
        TestSupport.waitFor(() -> true);
        assertEquals("NA", postback("ad-referrer-2").getString("referrer"));
    }

    @Test
    public void queuedEventsReachTheBackendAlsoAfterShutdown() throws Exception {
        RequestSender.getInstance(app).sendRequest("upgrade", "trial", "first", "start_free_trial_v2", "dl", 1.5, "google", "cpc", "c", "x");
        // The second send goes through getInstance after shutdown, and the test expects both
        // events to arrive exactly once.
        RequestSender.getInstance(app).shutdown();
        RequestSender.getInstance(app).sendRequest("upgrade", "trial", "second", "start_free_trial_v2", "dl", 1.5, "google", "cpc", "c", "x");
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.records("CustomEvent", new JSONObject().put("label", "second")).length() == 1
                        && TestSupport.records("CustomEvent", new JSONObject().put("label", "first")).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void appConditionsAreWhatTheFetchStoredOrEmpty() throws Exception {
        // Nothing is stored under "appconditions" yet, so both lists come back empty.
        RemoteConfig none = new RequestD(app).getAppConditions();
        assertTrue(none.getOnlyInAppCountries().isEmpty());
        assertTrue(none.getMonthlyCountries().isEmpty());

        new AddressFetchTask(app).execute();
        TestSupport.waitFor(() -> TestSupport.prefs().contains("appconditions"));
        RemoteConfig fetched = new RequestD(app).getAppConditions();
        assertEquals("in", fetched.getOnlyInAppCountries().get(0));
        // Both expected values come from the AppConditions object the backend serves.
        assertEquals("monthly-plan", fetched.getMetaSourceConfig().getSubscriptionId("br"));
    }
}
