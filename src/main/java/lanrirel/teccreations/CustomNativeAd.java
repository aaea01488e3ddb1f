/*
 * Fetches a house ad for one position from the backend through RequestD.query, parses the first
 * match into Content with Gson, and reports the outcome to the listener on the main thread. load
 * must finish with onAdLoaded before attachClickView is used, since the click handler reads the
 * content and slotId set there. setListener must be called before load or a tap.
 */
package lanrirel.teccreations;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's own house ad for one slot, kept on the backend in the class HouseAd.
 */
public class CustomNativeAd {
    /**
     * Stays null until a load succeeds, then equals position.
     */
    String slotId;
    Content content;
    private final Context context;
    private final String position;
    private CustomNativeAdListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CustomNativeAd(Context context, String position) {
        this.context = context;
        this.position = position;
    }

    public void setListener(CustomNativeAdListener listener) {
        this.listener = listener;
    }

    /** Fetches the ad of this slot; blocks, so it runs off the UI thread. */
    public void load() {
        try {
            // Queries for records whose position field equals this ad's position.
            JSONArray results = new RequestD(context).query("HouseAd", new JSONObject().put("position", position));
            if (results.length() > 0) {
                // Only the first match is used; Gson fills Content fields by name from the
                // record's keys and ignores keys the class lacks.
                content = new Gson().fromJson(results.getJSONObject(0).toString(), Content.class);
                slotId = position;
                // Callbacks are posted to the main looper because load runs on a worker thread.
                mainHandler.post(() -> listener.onAdLoaded(slotId));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when there is no match and when the query or parsing throws.
        mainHandler.post(() -> listener.onAdFailed(position));
    }

    public void loadImage(String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    /** A tap on the view reports the click and opens the ad's link. */
    public void attachClickView(View view) {
        // Order on a tap: the click callback, then the browser intent, then onAdOpened.
        view.setOnClickListener(v -> {
            listener.onAdClicked(slotId);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.clickUrl)));
            listener.onAdOpened(slotId);
        });
    }

    /**
     * Field names match the JSON keys Gson reads; a key absent from the record leaves its field
     * null, or 0 for price.
     */
    static class Content {
        String callToAction, headline, body, imageUrl, clickUrl, network, adUnit;
        double price;
    }
}
