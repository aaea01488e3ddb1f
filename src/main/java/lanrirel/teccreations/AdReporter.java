/*
 * Builds a JSON record for each ad or purchase event, stamps it with the advertising id saved in
 * default preferences, and passes it with an event class name to RequestD.create. Every public
 * method goes through send, so the "adid" field is always added. Errors from building or sending
 * propagate to the caller.
 */
package lanrirel.teccreations;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends the app's ad and purchase records to the backend. Blocking: call off the UI thread.
 */
public class AdReporter {
    private final RequestD requestD;
    private final SharedPreferences prefs;

    public AdReporter(Context context) {
        requestD = new RequestD(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void reportImpression(int slotId, String network, String adUnit, String headline, double price)
            throws IOException, JSONException {
        // Impressions and clicks share the record layout from adRecord and differ only in the
        // class name.
        send("AdImpression", adRecord(slotId, network, adUnit, headline, price));
    }

    public void reportClick(int slotId, String network, String adUnit, String headline, double price)
            throws IOException, JSONException {
        send("AdClick", adRecord(slotId, network, adUnit, headline, price));
    }

    public void reportAdPrice(String productId, String price, String currency, String title, double priceValue,
                              String purchaseToken) throws IOException, JSONException {
        send("AdFreePurchase", new JSONObject().put("productId", productId).put("price", price)
                .put("currency", currency).put("title", title).put("priceValue", priceValue)
                .put("purchaseToken", purchaseToken));
    }

    public void reportPurchase(String productId, String price, String currency, String title, String selectedId,
                               int code) throws IOException, JSONException {
        send("PurchaseAttempt", new JSONObject().put("productId", productId).put("price", price)
                .put("currency", currency).put("title", title).put("selectedId", selectedId).put("code", code));
    }

    public void reportObjectId(String objectId) throws IOException, JSONException {
        send("AppOpen", new JSONObject().put("postbackObjectId", objectId));
    }

    /**
     * Shared by impression and click reports so both carry the same five fields.
     */
    private static JSONObject adRecord(int slotId, String network, String adUnit, String headline, double price)
            throws JSONException {
        return new JSONObject().put("slotId", slotId).put("network", network).put("adUnit", adUnit)
                .put("headline", headline).put("price", price);
    }

    private void send(String className, JSONObject record) throws IOException, JSONException {
        // put returns the same record, so the JSONObject built by the caller gains the adid field;
        // the id is read at each send, so a value saved later shows up in later reports, and until
        // one is saved "NA" is sent.
        requestD.create(className, record.put("adid", prefs.getString("adId", "NA")));
    }
}
