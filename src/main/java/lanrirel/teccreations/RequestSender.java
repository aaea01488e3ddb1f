/*
 * Runs event sends for RequestD on one background thread through a shared instance. sendRequest
 * queues each call, so sends run one at a time in the order submitted and off the caller's thread.
 * shutdown stops accepting new work and clears the shared instance.
 */
package lanrirel.teccreations;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestSender {
    private static RequestSender instance;
    private final Context appContext;
    private RequestD request;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private RequestSender(Context context) {
        // Stores the application context rather than the caller's, so a passed-in activity is not
        // held for the life of the singleton.
        this.appContext = context.getApplicationContext();
        this.request = new RequestD(appContext);
    }

    public static synchronized RequestSender getInstance(Context context) {
        if (instance == null) {
            instance = new RequestSender(context);
        }
        return instance;
    }

    public void sendRequest(final String category, final String action,
                            final String label, final String eventName,
                            final String dl, final double value, final String source,
                            final String medium, final String campaign, final String content) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception from a send is printed and swallowed here, so the caller gets no
                // failure signal.
                try {
                    request.sendCustomEvent(category, action, label, eventName, dl, value, source, medium, campaign, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A reference to this sender kept after shutdown has its sendRequest calls rejected by the
     * executor; callers get a new sender through getInstance.
     */
    public void shutdown() {
        try {
            // Sends already queued still run. The shared instance is dropped, so the next
            // getInstance starts a new sender for later events.
            executor.shutdown();
            synchronized (RequestSender.class) {
                if (instance == this) instance = null;
            }
        } catch (Exception e) {
        }
    }
}
