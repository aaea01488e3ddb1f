/*
 * Sends records to a REST backend and reads them back, sharing state with the rest of the app
 * through the default shared preferences. Each send method builds a JSONObject from its arguments
 * plus stored values ("adId", "countrycode", "referrer") and hands it to create(), which POSTs it
 * through send(); query() GETs one class, filtered by a where object. send() adds the "live_"
 * preference as the application id header on every request. getAppConditions() returns only the
 * empty default until fetchAppConditions() has stored "appconditions".
 */
package lanrirel.teccreations;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Client of the app's backend, which keeps Parse-style classes under BACKEND. Every method that
 * sends blocks, so it runs off the UI thread; getAppConditions() only reads the prefs.
 */
public class RequestD {
    /**
     * Base of every address: query() and create() append "classes/" and the class name, so
     * create("Event", ...) posts to BACKEND + "classes/Event".
     */
    static final String BACKEND = "https://backend.example/parse/";
    private final Context context;
    /**
     * Read fresh on every send, so a value stored after this object was built, such as a later
     * "adId", reaches the next request.
     */
    private final SharedPreferences prefs;

    public RequestD(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The config that AddressFetchTask stored, or one with empty lists when none is stored. */
    public RemoteConfig getAppConditions() {
        String json = prefs.getString("appconditions", null);
        // A missing key skips parsing; a stored value that Gson reads as null, such as an empty
        // string, also falls back to the fresh RemoteConfig on the next line.
        RemoteConfig config = json == null ? null : new Gson().fromJson(json, RemoteConfig.class);
        return config != null ? config : new RemoteConfig();
    }

    /** Fetches the config object from the backend and stores it for getAppConditions(). */
    void fetchAppConditions() throws IOException, JSONException {
        // The empty where object {} matches every AppConditions object; only the first result is
        // kept, so with several of them the backend's result order decides which one is stored.
        JSONArray results = query("AppConditions", new JSONObject());
        if (results.length() > 0) {
            // commit() writes before returning, so a reader polling for the key, as the tests do,
            // sees the whole value; with no results the config stored earlier stays.
            prefs.edit().putString("appconditions", results.getJSONObject(0).toString()).commit();
        }
    }

    /** Creates the install's postback record, which ReferrerInstallService completes later. */
    public void sendPostback(String adId) {
        // Every failure, whether from the network, the JSON or a response without "objectId", is
        // caught and printed, so the caller never hears of it and the stored "objectId" keeps its
        // earlier value.
        try {
            String packageName = context.getPackageName();
            // Until a referrer is stored the record carries "NA", the value BackendClientTest
            // expects on a postback that was never filled.
            JSONObject record = new JSONObject().put("adid", adId).put("packagename", packageName)
                    .put("userobject", "NA").put("source", packageName).put("points", 0).put("offertype", 0)
                    .put("referrer", prefs.getString("referrer", "NA"));
            JSONObject created = create("postback", record);
            // Each call creates a new record and overwrites the stored id, so two calls for one
            // adId leave two records and keep only the second id.
            prefs.edit().putString("objectId", created.getString("objectId")).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike logEvent, failures reach the caller as IOException or JSONException; a NaN or
     * infinite value makes JSONObject.put throw before anything is sent.
     */
    public void sendCustomEvent(String category, String action, String label, String eventName, String dl,
                                double value, String source, String medium, String campaign, String content)
            throws IOException, JSONException {
        // JSONObject.put with a null String removes the key, so a null argument leaves that field
        // out of the record instead of sending null.
        create("CustomEvent", new JSONObject().put("adid", prefs.getString("adId", "NA"))
                .put("category", category).put("action", action).put("label", label).put("eventName", eventName)
                .put("dl", dl).put("value", value).put("source", source).put("medium", medium)
                .put("campaign", campaign).put("content", content));
    }

    public void logEvent(String screen, String label, long millis, String tag) {
        try {
            create("Event", new JSONObject().put("adid", prefs.getString("adId", "NA"))
                    .put("screen", screen).put("label", label).put("millis", millis).put("tag", tag)
                    .put("country", prefs.getString("countrycode", "NA")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The plans stored under the key (operator_M_circle) as a JSON array, or "[]". */
    public String fetchRechargePlans(String adId, String key) {
        // Any failure returns "[]", so the caller can always parse the result as a JSON array; a
        // key with no plans also gives "[]".
        try {
            return query("RechargePlan", new JSONObject().put("key", key)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    /** A tap on a one-time product's buy button. */
    public void sendPurchaseAttempt(String productId, String price, String currency, String title, String description,
                                    int code, String source) throws IOException, JSONException {
        create("InAppClick", record(source).put("productId", productId).put("price", price).put("currency", currency)
                .put("title", title).put("description", description).put("code", code));
    }

    /** A completed one-time purchase. */
    public void sendPurchaseDetails(String productId, String price, String currency, String title, double amount,
                                    String orderId, String purchaseToken, int code, long purchaseTime, int purchaseState,
                                    String description, String source) throws IOException, JSONException {
        create("InAppPurchase", record(source).put("productId", productId).put("price", price).put("currency", currency)
                .put("title", title).put("amount", amount).put("orderId", orderId).put("purchaseToken", purchaseToken)
                .put("code", code).put("purchaseTime", purchaseTime).put("purchaseState", purchaseState)
                .put("description", description));
    }

    /** A completed subscription purchase. */
    public void submitPurchase(String sku, String priceAmount, String currency, String productId, double systemCurrencyCost,
                               String orderId, String productType, Integer code, String offerDuration, String offerPeriod,
                               double cost, String purchaseToken, Long purchaseTime, Integer purchaseState, String source)
            throws IOException, JSONException {
        // The boxed Integer and Long arguments go through put(String, Object), so a null one
        // leaves its field out instead of throwing on unboxing.
        create("Subscription", record(source).put("sku", sku).put("priceAmount", priceAmount).put("currency", currency)
                .put("productId", productId).put("systemCurrencyCost", systemCurrencyCost).put("orderId", orderId)
                .put("productType", productType).put("code", code).put("offerDuration", offerDuration)
                .put("offerPeriod", offerPeriod).put("cost", cost).put("purchaseToken", purchaseToken)
                .put("purchaseTime", purchaseTime).put("purchaseState", purchaseState));
    }

    /** A started free trial. */
    public void submitTrial(String sku, String priceAmount, String currency, String productId, String productType,
                            Integer code, String offerDuration, String offerPeriod, Double price, String source)
            throws IOException, JSONException {
        create("Trial", record(source).put("sku", sku).put("priceAmount", priceAmount).put("currency", currency)
                .put("productId", productId).put("productType", productType).put("code", code)
                .put("offerDuration", offerDuration).put("offerPeriod", offerPeriod).put("price", price));
    }

    /**
     * Base of the four purchase records: adid and country come from the preferences, "NA" when
     * absent, and source comes from the caller.
     */
    private JSONObject record(String source) throws JSONException {
        return new JSONObject().put("adid", prefs.getString("adId", "NA")).put("source", source)
                .put("country", prefs.getString("countrycode", "NA"));
    }

    /** GET classes/<name>?where=<json>: the matching objects. */
    JSONArray query(String className, JSONObject where) throws IOException, JSONException {
        // The filter is sent as URL-encoded UTF-8 JSON, so {"key":"k"} becomes
        // %7B%22key%22%3A%22k%22%7D in the query string.
        String url = BACKEND + "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        // The response must be an object holding a "results" array, otherwise getJSONArray throws
        // JSONException.
        return new JSONObject(send("GET", url, null)).getJSONArray("results");
    }

    /** POST classes/<name>: the created object's objectId and createdAt. */
    JSONObject create(String className, JSONObject object) throws IOException, JSONException {
        return new JSONObject(send("POST", BACKEND + "classes/" + className, object));
    }

    private String send(String method, String address, JSONObject body) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection();
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(60000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", prefs.getString("live_", "NA"));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            // Explicit UTF-8 keeps non-ASCII field text intact whatever the device's default
            // charset; the stream is closed before the response is read.
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
        }
        return ActivityHelper.readBody(connection);
    }
}
