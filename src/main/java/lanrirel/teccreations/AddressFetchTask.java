/*
 * Runs the config fetch on AsyncTask's background thread and discards any exception after printing
 * it, so the task always finishes with null and never fails.
 */
package lanrirel.teccreations;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches the app's config from the backend in the background and stores it, so that screens can
 * read it with RequestD.getAppConditions() without touching the network.
 */
public class AddressFetchTask extends AsyncTask<Void, Void, Void> {
    private final RequestD requestD;

    public AddressFetchTask(Context context) {
        // The application context is kept instead of the caller's, so the task does not hold on to
        // an activity that may be destroyed while it runs.
        requestD = new RequestD(context.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            requestD.fetchAppConditions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
