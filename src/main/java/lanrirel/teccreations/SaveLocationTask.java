/*
 * Runs RequestD.logEvent on the AsyncTask background thread, holding only the application context
 * so a running task keeps no activity alive.
 */
package lanrirel.teccreations;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Logs one event to the backend. Run with screen, label, time in milliseconds and tag.
 */
public class SaveLocationTask extends AsyncTask<String, Void, Void> {
    private final RequestD requestD;

    public SaveLocationTask(Context context) {
        requestD = new RequestD(context.getApplicationContext());
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[2] must parse as a long.
        requestD.logEvent(params[0], params[1], Long.parseLong(params[2]), params[3]);
        return null;
    }
}
