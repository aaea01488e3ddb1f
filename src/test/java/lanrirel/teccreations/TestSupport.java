/*
 * Gathers helpers the test classes share: starting the backend once, reading the app's default
 * preferences, polling a condition while advancing the main looper, querying backend records, and
 * waiting for a started activity. waitFor is the one synchronisation point, and waitForStarted
 * builds on it.
 */
package lanrirel.teccreations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: the stand-in server, waiting for background work, and the started intent. */
final class TestSupport {
    private TestSupport() {
    }

    static void startBackend() throws Exception {
        // startOnce lets every test's setUp call this without starting a second server.
        StandInServer.startOnce();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // Each wait has a 20-second budget, after which it fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor advances the paused main looper by 20 ms and runs whatever falls due, and
            // the real sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The backend's records of a class that match the fields. */
    static JSONArray records(String className, JSONObject where) throws Exception {
        // Queries go through the app's own RequestD class, so tests see exactly what the app
        // stored.
        return new RequestD(RuntimeEnvironment.getApplication()).query(className, where);
    }

    static Intent waitForStarted(Activity activity) {
        // peek leaves the intent queued, and only the get below removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
