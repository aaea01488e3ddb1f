/*
 * Shows a consent screen whose continue button records acceptance, starts several setup jobs, and
 * then hands off to SplashScreen. The click stores the consent flag and the network country code.
 * It also opens a billing connection that restores premium flags from owned purchases, starts
 * AddressFetchTask on the thread pool and runs AdIdTask. AdIdTask stores an advertising identifier
 * or a random UUID in its place, copies utm values out of a stored referrer, may send a postback,
 * then dismisses the progress dialog and replaces this screen with SplashScreen. All jobs share
 * the default SharedPreferences, and onDestroy closes the dialog and the billing connection.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;
import java.util.UUID;

import adid.AdIdClient;

public class PrivacyPolicy extends AppCompatActivity {

    static String tokenFirst = "vcZgTAW40ZCQMZhFglajV", tokenSecond = "gYnxiKOkDvYMMb2px";
    Button saveButton;
    Typeface typeface;
    AppBarLayout appBar;
    Toolbar toolbar;
    SharedPreferences prefs;
    TelephonyManager telephonyManager;
    ProgressDialog progressDialog;
    TextView policyText;
    /**
     * Created on each continue click by connectBillingClient and closed in onDestroy; it stays
     * null until the button is pressed.
     */
    private BillingClient billingClient;
    private ActionBar actionBar;

    // Pads the bottom of the view by the window insets.
    private void applyWindowInsets(View view) {
        // The listener runs each time insets are dispatched, so the padding follows rotation or
        // bar changes; only the bottom edge is padded, e.g. a 48 px navigation bar gives 48 px
        // bottom padding and zero on the other sides.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);
            // Returning CONSUMED stops the insets from reaching child views, so they do not pad
            // themselves a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);

        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        // The bar is hidden straight away, so the up arrow and the styled title set around it only
        // show if the bar is made visible again.
        actionBar.hide();

        // Loaded once from the app's assets and shared by the title span and the save button.
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString spannableTitleString = new SpannableString("Privacy Policy");
        // ActionbarCus spans the whole title, from index 0 to its length, to draw it in the font
        // loaded above; EXCLUSIVE_EXCLUSIVE keeps the span from growing if text were inserted at
        // either end.
        spannableTitleString.setSpan(new ActionbarCus("", typeface), 0, spannableTitleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableTitleString);

        // Edge-to-edge inset padding and dark status bar icons are applied only on API 35 and
        // above; on older versions the layout is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applyWindowInsets(findViewById(R.id.privacypolicy_root));

            // Any failure while setting the status bar appearance is ignored, so it cannot stop
            // the screen from being built.
            try {
                Window window = getWindow();
                new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(true);
            } catch (Exception e) {

            }
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait...");
        // Non-cancelable, so back presses and outside taps do not close it; it stays up until
        // AdIdTask.onPostExecute or onDestroy dismisses it.
        progressDialog.setCancelable(false);
        saveButton = findViewById(R.id.savelist);
        policyText = findViewById(R.id.policytxt);
        policyText.setClickable(true);
        // LinkMovementMethod makes the anchor in the HTML below respond to taps; the link points
        // at the app's own URI scheme rather than at a web page.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(Html.fromHtml("<font>By clicking continue, you agree to our </font><a href=\"lanrirel.teccreations://\">Privacy Policy</a>"));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This field is set here, but the click handler looks the service up again into a local
        // variable of the same name.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        saveButton.setTypeface(typeface);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so consent is on disk before any of the later steps
                // can fail.
                prefs.edit().putBoolean("verified", true).commit();

                // Each step below sits in its own try block, so a failure in one, such as a
                // missing telephony service, does not stop the next from running.
                try {
                    if (progressDialog != null)
                        progressDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Context context = PrivacyPolicy.this;
                    context.getApplicationContext();
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // RecentNumberSearch later reads this value back under the same countrycode
                    // key, with NA as its default.
                    String countryCode = telephonyManager.getNetworkCountryIso();
                    // A null result leaves any earlier stored code in place.
                    if (countryCode != null) {
                        prefs.edit().putString("countrycode", countryCode).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    startBilling(PrivacyPolicy.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // AddressFetchTask runs on the thread pool while AdIdTask below uses the
                    // default serial executor, so the two run in parallel and AdIdTask never waits
                    // for it.
                    new AddressFetchTask(PrivacyPolicy.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // AdIdTask's onPostExecute is what leaves this screen, so it is started last and
                // runs even if the earlier steps threw.
                new PrivacyPolicy.AdIdTask().execute();
            }
        });
    }

    /**
     * Builds a new client on each call and connects asynchronously; queryPurchases runs only after
     * setup reports success.
     */
    private void connectBillingClient() {
        try {
            billingClient = BillingClient
                    .newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        }
                    })
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build())
                    .enableAutoServiceReconnection()
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Response code 0 is BillingResponseCode.OK; on any other code no purchases
                    // are queried and the premium flags stay as they were.
                    if (billingResult.getResponseCode() == 0) {
                        try {
                            queryPurchases();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the save click; it only delegates to the instance's
     * connectBillingClient.
     */
    static void startBilling(PrivacyPolicy activity) {
        activity.connectBillingClient();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the non-cancelable dialog from outliving the window if the
        // activity is destroyed before AdIdTask finishes.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            // billingClient is still null if the continue button was never pressed, hence the
            // check.
            if (billingClient != null)
                billingClient.endConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Restores the premium flags from purchases the account already owns.
    void queryPurchases() {

        // Two independent async queries run, one for one-time products and one for subscriptions;
        // their callbacks may arrive in either order, and since both only ever set flags to true
        // the order does not matter.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp").build(),
                new PurchasesResponseListener() {

                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {

                        // Each purchase is handled on the UI thread, and only its first product id
                        // is compared, case-insensitively. Any of the four known one-time ids sets
                        // all four premium flags to true, unknown ids are ignored, and nothing
                        // here ever clears a flag.
                        for (int i = 0; i < list.size(); i++) {
                            Purchase item = list.get(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (item != null) {
                                        if (item.getProducts().size() > 0) {
                                            if (item.getProducts().get(0).equalsIgnoreCase("get_address")) {
                                                prefs.edit().putBoolean("unlock_premium", true).commit();
                                                prefs.edit().putBoolean("adfree", true).commit();
                                                prefs.edit().putBoolean("get_address", true).commit();
                                                prefs.edit().putBoolean("upgrade_pro", true).commit();
                                            } else if (item.getProducts().get(0).equalsIgnoreCase("ads_free")) {
                                                prefs.edit().putBoolean("unlock_premium", true).commit();
                                                prefs.edit().putBoolean("adfree", true).commit();
                                                prefs.edit().putBoolean("get_address", true).commit();
                                                prefs.edit().putBoolean("upgrade_pro", true).commit();
                                            } else if (item.getProducts().get(0).equalsIgnoreCase("unlock_premium")) {
                                                prefs.edit().putBoolean("unlock_premium", true).commit();
                                                prefs.edit().putBoolean("adfree", true).commit();
                                                prefs.edit().putBoolean("get_address", true).commit();
                                                prefs.edit().putBoolean("upgrade_pro", true).commit();
                                            } else if (item.getProducts().get(0).equalsIgnoreCase("unlock_premium_1")) {
                                                prefs.edit().putBoolean("unlock_premium", true).commit();
                                                prefs.edit().putBoolean("adfree", true).commit();
                                                prefs.edit().putBoolean("get_address", true).commit();
                                                prefs.edit().putBoolean("upgrade_pro", true).commit();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

        // For subscriptions only the upgrade_pro id is recognised, and it sets the same four flags
        // as the one-time products.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs").build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> list) {

                        for (int i = 0; i < list.size(); i++) {
                            final Purchase item = list.get(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (item != null) {
                                        if (item.getProducts().size() > 0) {
                                            if (item.getProducts().get(0).equalsIgnoreCase("upgrade_pro")) {
                                                prefs.edit().putBoolean("unlock_premium", true).commit();
                                                prefs.edit().putBoolean("adfree", true).commit();
                                                prefs.edit().putBoolean("get_address", true).commit();
                                                prefs.edit().putBoolean("upgrade_pro", true).commit();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Runs after the continue click: it stores an advertising identifier, pulls utm values from a
     * stored install referrer, may send a postback, then moves on to SplashScreen. As an inner
     * class it uses the activity's prefs and progressDialog fields.
     */
    private class AdIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the request key is
            // saved before any postback below is sent.
            PostbackHelper.saveRequestKey(PrivacyPolicy.this);
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // The advertising id is read only when Google Play services reports SUCCESS;
                // otherwise the random fallback branch below is taken.
                if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(PrivacyPolicy.this) == ConnectionResult.SUCCESS) {
                    String myadid;
                    // getInfo is called separately for the tracking limit and for the id.
                    boolean isLimitAdTrackingEnabled = AdIdClient.getInfo(PrivacyPolicy.this)
                            .isLimitAdTrackingEnabled();


                    myadid = AdIdClient.getInfo(PrivacyPolicy.this)
                            .getId();

                    if (myadid != null) {
                        prefs.edit().putString("adId", myadid).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", isLimitAdTrackingEnabled).commit();
                        // isRandom is set true even for a real id, and the fallback branches test
                        // it, so once any id is stored a later run never replaces it with a UUID.
                        prefs.edit().putBoolean("isRandom", true).commit();

                    } else {
                        // The fallback fires only on first use, when isRandom is still false and
                        // adId is still at its NA default. It then stores a random UUID and
                        // records the tracking limit as false; e.g. a fresh install with a null id
                        // gets one UUID that is kept on later runs.
                        if ((!prefs.getBoolean("isRandom", false)) && (prefs.getString("adId", "NA").equalsIgnoreCase("NA"))) {
                            prefs.edit().putBoolean("isRandom", true).commit();
                            String id = UUID.randomUUID().toString();
                            prefs.edit().putString("adId", id).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                        }
                    }

                } else {
                    // Without Play services the same first-use rule applies, so a random UUID is
                    // generated at most once.
                    if ((!prefs.getBoolean("isRandom", false)) && (prefs.getString("adId", "NA").equalsIgnoreCase("NA"))) {
                        prefs.edit().putBoolean("isRandom", true).commit();
                        String id = UUID.randomUUID().toString();
                        prefs.edit().putString("adId", id).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the id, including one from AdIdClient, ends in the
                // same first-use fallback.
                e.printStackTrace();

                if ((!prefs.getBoolean("isRandom", false)) && (prefs.getString("adId", "NA").equalsIgnoreCase("NA"))) {
                    prefs.edit().putBoolean("isRandom", true).commit();
                    String id = UUID.randomUUID().toString();
                    prefs.edit().putString("adId", id).commit();
                    prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                }

            }

            try {
                PostbackHelper postbackHelper = new PostbackHelper(PrivacyPolicy.this);

                try {
                    // Splits the stored referrer on & and keeps the values of utm_source and
                    // utm_medium, e.g. utm_source=abc&utm_medium=cpc stores abc and cpc; other
                    // parameters are skipped.
                    String referer = prefs.getString("playreferrer", "NA");
                    if (referer != null) {
                        if (!referer.equalsIgnoreCase("NA")) {
                            if (referer.contains("utm_source")) {
                                String[] referparams = referer.split("&");
                                if (referparams != null)
                                    if (referparams.length > 0)
                                        for (int i = 0; i < referparams.length; i++) {
                                            if (referparams[i].startsWith("utm_source")) {
                                                // split with limit -1 keeps a trailing empty value,
                                                // so utm_source= stores an empty value; a parameter
                                                // with no = at all throws, and the catch below ends
                                                // the loop at that point.
                                                prefs.edit().putString("utm_source", referparams[i].split("=", -1)[1]).commit();
                                            }
                                            if (referparams[i].startsWith("utm_medium")) {
                                                prefs.edit().putString("utm_medium", referparams[i].split("=", -1)[1]).commit();
                                            }
                                        }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The postback is sent only when checkReferrer accepts the package name, and it
                // carries the adId stored above, or NA if none was stored.
                if (postbackHelper.checkReferrer(PrivacyPolicy.this.getPackageName(), null)) {
                    RequestD reqUtil = new RequestD(PrivacyPolicy.this);
                    reqUtil.sendPostback(prefs.getString("adId", "NA"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always null; onPostExecute only uses the call as the signal that the
            // background work is done.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on the UI thread after doInBackground, which catches its own exceptions, so the
            // flow reaches SplashScreen and this screen is removed from the back stack.
            Intent intent = new Intent(PrivacyPolicy.this, SplashScreen.class);
            startActivity(intent);
            finish();

        }
    }

}
