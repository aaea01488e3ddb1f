/*
 * Settles an advertising identifier, then writes the stored install referrer into a matching
 * remote postback record. onStartCommand loads the default shared preferences into the prefs field
 * used by every other method and runs AdIdTask. The task's background step stores the device's
 * advertising id, or a random UUID, under "adId", then calls checkPostback. checkPostback queries
 * the backend and, when exactly one matching record still has referrer "NA", passes its objectId
 * to sendPostback. The service stops itself when the task finishes.
 */
package lanrirel.teccreations;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferrerInstallService extends Service {

    /**
     * Play services and network calls run in doInBackground, off the main thread; onPostExecute
     * then runs on the main thread and ends the service.
     */
    private class AdIdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Without Play services a random UUID is stored, but only while isRandom is false
                // and adId is still at its "NA" default. The null-id and exception branches use
                // the same guard, so an id already stored is never replaced by a new random one.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ReferrerInstallService.this) !=
                        ConnectionResult.SUCCESS) {
                    if (!prefs.getBoolean("isRandom", false) &&
                            prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                        prefs.edit().putBoolean("isRandom", true).commit();
                        String adId = UUID.randomUUID().toString();
                        prefs.edit().putString("adId", adId).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                    }
                } else {
                    // A real advertising id always overwrites the stored one, including an earlier
                    // random UUID, and its limit-ad-tracking flag is saved with it. isRandom is
                    // set true here too, so later random fallbacks are skipped even if a future
                    // lookup fails.
                    String adId = AdvertisingIdClient.getAdvertisingIdInfo(ReferrerInstallService.this).getId();
                    boolean isLimitAdTrack = AdvertisingIdClient.getAdvertisingIdInfo(ReferrerInstallService.this).isLimitAdTrackingEnabled();
                    if (adId == null) {
                        if (!prefs.getBoolean("isRandom", false) &&
                                prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                            prefs.edit().putBoolean("isRandom", true).commit();
                            adId = UUID.randomUUID().toString();
                            prefs.edit().putString("adId", adId).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                        }
                    } else {
                        prefs.edit().putString("adId", adId).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", isLimitAdTrack).commit();
                        prefs.edit().putBoolean("isRandom", true).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the lookup above falls back to the same guarded random id.
                if (!prefs.getBoolean("isRandom", false) &&
                        prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                    prefs.edit().putBoolean("isRandom", true).commit();
                    String adId = UUID.randomUUID().toString();
                    prefs.edit().putString("adId", adId).commit();
                    prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                }
            }
            try {
                // checkPostback runs only once some id is stored; its errors are logged, so the
                // task still returns and the service still stops.
                if (!prefs.getString("adId", "NA").equals("NA")) {
                    checkPostback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            stopSelf();
        }
    }

    SharedPreferences prefs;

    /**
     * Reads the whole stream as text in the platform default charset, joining lines without their
     * line breaks. An IOException mid-read is logged and the text read so far is returned.
     * Whenever the reader was created it is closed, which also closes the stream.
     */
    private String readStream(InputStream in) {

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {

                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }


    /**
     * Updates one backend record, identified by the objectId found in checkPostback, with a PUT
     * whose JSON body holds only the stored referrer, or "NA" if none was saved. The application
     * id header comes from the "live_" preference. The body is written before the response code
     * and input stream are read, and the response text is discarded; any error is only logged.
     */
    void sendPostback(String objectId) {
        try {


            JSONObject postData = new JSONObject();
            postData.put("referrer", prefs.getString("referrer", "NA"));
            String newurl;
            newurl = "https://backend.example/parse/classes/postback/" + objectId;
            URL url = new URL(newurl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("X-Parse-Application-Id", prefs.getString("live_", "NA"));
            urlConnection.setRequestProperty("Content-Type", "application/json");
            DataOutputStream os;
            os = new DataOutputStream(urlConnection.getOutputStream());
            os.write(postData.toString().getBytes("UTF-8"));
            os.flush();
            os.close();
            urlConnection.connect();
            urlConnection.getResponseCode();
            readStream(urlConnection.getInputStream());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queries the backend with a GET, the connection's default method, filtered by a URL-encoded
     * JSON where clause. For example, adId "abc" and package "p" give a clause with adid "abc",
     * packagename "p", userobject "NA", source "p", points 0 and offertype 0 before encoding.
     */
    void checkPostback() {
        try {

            JSONObject where = new JSONObject();
            where.put("adid", prefs.getString("adId", "NA"));
            where.put("packagename", getPackageName());
            where.put("userobject", "NA");
            where.put("source", getPackageName());
            where.put("points", 0);
            where.put("offertype", 0);


            String newurl = "https://backend.example/parse/classes/postback?where=" +
                    URLEncoder.encode(where.toString(), "UTF-8");
            URL url = new URL(newurl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setRequestProperty("X-Parse-Application-Id", prefs.getString("live_", "NA"));
            if (urlConnection != null) {
                String response = readStream(urlConnection.getInputStream());
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jarray = new JSONArray(jobj.getJSONArray("results").toString());
                    // Only a single match whose referrer is still "NA" is updated; zero or several
                    // matches, or a record already holding a referrer, change nothing. A missing
                    // results, referrer or objectId field throws and is logged.
                    if (jarray != null && jarray.length() == 1) {
                        JSONArray jArray = new JSONArray(jarray.toString());
                        JSONObject jo = jArray.getJSONObject(0);
                        if (jo.getString("referrer").equals("NA")) {
                            sendPostback(jo.getString("objectId"));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prefs must be assigned before the task starts, since doInBackground reads it straight away.
     * If starting the task throws, the service stops itself at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            new AdIdTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
