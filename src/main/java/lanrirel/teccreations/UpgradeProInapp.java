/*
 * Shows a premium upgrade screen that sells one in-app product, whose id is held in productId,
 * through the billing library. On create it opens a billing connection. Once setup succeeds it
 * queries and caches the product details and fills in the price label. A purchase click reports
 * the attempt in the background and then launches the billing flow. The result arrives in
 * onPurchasesUpdated, which sets four premium flags in shared preferences, acknowledges the
 * purchase, posts its details and restarts the app at SplashScreen. When opened from SplashScreen,
 * closing or going back may first show an interstitial ad and then moves on to MenuActivity.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.ads.AdRequest;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Registers itself as both the purchase listener and the acknowledgement listener, so all billing
 * callbacks land on this instance. The fields below are shared between the click handlers, the
 * billing callbacks and the two background tasks.
 */
public class UpgradeProInapp extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    Typeface typeface;
    SharedPreferences prefs;
    com.google.gson.Gson gson;
    private BillingClient billingClient;
    private ImageView closeButton;
    private TextView bottomText;
    private Button purchaseButton;
    private android.widget.TextView policyText, restoreText;
    /**
     * Used to request product details, to match cached details and incoming purchases, and as the
     * preference key checked in the already-owned branch.
     */
    private String productId = "unlock_premium";
    /**
     * Stays null until queryProductDetails gets a non-empty list; the purchase click returns early
     * while it is null.
     */
    private ProductDetails productDetails;
    /**
     * Holds the result of the product details query, not of the connection setup. The purchase
     * click requires its response code to be 0.
     */
    private BillingResult billingResult;
    private List<ProductDetails> productDetailsList;
    /**
     * These are filled only by a purchase click and read later by handlePurchase. If a purchase
     * reaches this instance without a click, currencyCode and productTitle stay null and the
     * purchase details are not submitted.
     */
    String price = null, currencyCode = null , productTitle = null , productDescription = null;
    ProgressDialog progressDialog;
    com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Both start as "NA" and are overwritten by handlePurchase from the delivered Purchase.
     */
    String orderId="NA",purchaseToken="NA";
    int appVersionCode,purchaseState;
    long purchaseTime;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_upgrade_pro_inapp);

            // Edge-to-edge padding and the light status bar icons are applied only on API level 35
            // and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                applyWindowInsets(findViewById(R.id.activity_upgrade_pro_inapp_root));
                try {
                    Window window = getWindow();
                    WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                    windowInsetsController.setAppearanceLightStatusBars(true);
                }catch (Exception e)
                {

                }
            }

            typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            gson = new com.google.gson.Gson();
            try {
                // getStringExtra returns null when the extra is absent, so equalsIgnoreCase throws
                // NullPointerException. The catch then skips the counting. On each launch from
                // SplashScreen the counter grows by one, for example 0 to 1, then 1 to 2.
                if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")) {
                    prefs.edit().putBoolean("isUpgradeShown", true).commit();
                    prefs.edit().putInt("upgradesplashcount", prefs.getInt("upgradesplashcount", 0) + 1).commit();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            closeButton = findViewById(R.id.close);
            bottomText = findViewById(R.id.bottomtxt2);
            policyText = findViewById(R.id.policy);
            restoreText = findViewById(R.id.restoretxt);
            purchaseButton = findViewById(R.id.button);

            purchaseButton.setTypeface(typeface);

            closeButton.bringToFront();
            // The dialog cannot be cancelled and is shown only while SubmitPurchaseTask runs.
            progressDialog = new ProgressDialog(UpgradeProInapp.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);

            // Connecting here means the connection is usually ready by the time the user clicks.
            // Any click that comes before setup and the details query finish just returns.
            startBillingConnection();

            try {
                // The ad is preloaded only when the screen comes from SplashScreen and the intent
                // lacks "ad1". The close and back handlers test the same two conditions before
                // showing it.
                if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen") && !getIntent().hasExtra("ad1")) {
                    loadInterstitialAd();
                }
            }catch (Exception e)
            {

            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")) {

                            // When an ad is loaded, showing it defers navigation to
                            // onAdDismissedFullScreenContent. Otherwise MenuActivity opens at once
                            // with isLoaded set to false.
                            if (interstitialAd != null && !getIntent().hasExtra("ad1")) {
                                interstitialAd.show(UpgradeProInapp.this);
                            } else {
                                Intent intent = new Intent(UpgradeProInapp.this, MenuActivity.class);
                                intent.putExtra("isLoaded", false);
                                startActivity(intent);
                                finish();
                            }
                            // Returning skips the finish below, so in the ad branch the activity
                            // stays open until the ad is dismissed.
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Reached when the screen was not opened from SplashScreen, or when the extra
                    // is missing and the null check throws.
                    finish();
                }
            });

            policyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UpgradeProInapp.this, PolicyDisplay.class);
                    startActivity(intent);
                }
            });

            restoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restore never asks the billing service. It only checks the four local
                    // premium flags: if any is set, it restarts at SplashScreen with a cleared
                    // task, otherwise it shows a toast.
                    if (billingClient != null) {
                        if (prefs.getBoolean("adfree", false) || prefs.getBoolean("get_address", false) || prefs.getBoolean("upgrade_pro", false) || prefs.getBoolean("unlock_premium", false)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(UpgradeProInapp.this, SplashScreen.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UpgradeProInapp.this, "No purchases to restore.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });

            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (billingClient == null) {
                            return;
                        }

                        // billingResult is null until the details response arrives, and any code
                        // other than 0 means the query failed.
                        if (billingResult == null || billingResult.getResponseCode() != 0) {
                            return;
                        }

                        // Check if the product details are loaded
                        if (productDetails == null) {
                            return;
                        }

                        String productdetailsId = productDetails.getProductId(); // Cache the ID

                        // The price is converted from micros to units, for example 2490000 micros
                        // gives 2490000 / 1000000.0 = 2.49, stored as "2.49".
                        String productprice = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0);

                        // Prices and texts are copied and the flow is launched only when the
                        // cached details belong to productId.
                        if(productId.equals(productdetailsId))
                        {
                            price = productprice;
                            currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            productTitle = productDetails.getTitle();
                            productDescription = productDetails.getDescription();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Passes five strings in a fixed order. RequestTask reads
                                        // them by index and parses the last one back to an int.
                                        new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, price, currencyCode, productTitle, productDescription, "341");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // The flow is built from the cached details. Its outcome arrives
                            // asynchronously in onPurchasesUpdated, not as a return value.
                            ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                            // Launch the purchase flow
                            billingClient.launchBillingFlow(UpgradeProInapp.this, billingFlowParams);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

    private void startBillingConnection() {
        // Pending one-time purchases are enabled and the client reconnects automatically.
        // setListener(this) routes purchase updates to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is OK. On any other code no details are queried, so the purchase
                // button stays inert; the disconnect callback below does nothing.
                if (billingResult.getResponseCode() == 0) {
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProductDetails() {
        // Requests exactly one product of type "inapp", the one named by productId.
        ImmutableList productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType("inapp")
                .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResponse) {
                // The result is stored even when the list is empty, so a later click sees code 0
                // but still stops at the productDetails null check.
                UpgradeProInapp.this.billingResult = billingResult;
                List<ProductDetails> productDetailsList = null;
                if (productDetailsResponse != null) {
                    productDetailsList = productDetailsResponse.getProductDetailsList();
                }
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    UpgradeProInapp.this.productDetailsList = productDetailsList;
                    // Only the first entry is used; a single product was requested.
                    UpgradeProInapp.this.productDetails = productDetailsList.get(0);

                    final String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the store-formatted price followed by the word Lifetime, for
                            // example "$2.49 / Lifetime".
                            bottomText.setText(formattedPrice + " / " + "Lifetime");
                        }
                    });
                }
            }
        });
    }

    private void loadInterstitialAd() {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing the field makes close and back fall through to opening MenuActivity
                // directly.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAdDetails) {
                super.onAdLoaded(interstitialAdDetails);
                interstitialAd = interstitialAdDetails;
                // The callback is attached as soon as the ad loads, before any show call, so
                // dismissal is always handled here.
                interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Cleared so the same ad object is never shown twice.
                        interstitialAd = null;
                        try {
                            if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")) {
                                Intent intent = new Intent(UpgradeProInapp.this, MenuActivity.class);
                                // isLoaded is true on this path after an ad and false on the
                                // direct paths in the close and back handlers.
                                intent.putExtra("isLoaded", true);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // On a show failure the activity stays open. The next close or back finds
                        // the field null and goes straight to MenuActivity.
                        interstitialAd = null;
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            // Follows the close button logic, but calls super.onBackPressed instead of finish to
            // leave the screen.
            if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")) {

                if (interstitialAd != null && !getIntent().hasExtra("ad1")) {
                    interstitialAd.show(UpgradeProInapp.this);
                } else {
                    Intent intent = new Intent(UpgradeProInapp.this, MenuActivity.class);
                    intent.putExtra("isLoaded", false);
                    startActivity(intent);
                    super.onBackPressed();
                }
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, and the billing connection is
        // released when the activity dies.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 0 means the purchase succeeded. Every purchase in the list is processed, even
        // though only productId is granted.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if  (billingResult.getResponseCode() ==  1) {
            // User cancelled
        } else if(billingResult.getResponseCode() == 7)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the flag is already set, nothing is written and the app does not restart.
                    if (prefs.getBoolean(productId, false)) {
                        return;
                    }

                    prefs.edit().putBoolean("unlock_premium", true).commit();
                    prefs.edit().putBoolean("adfree", true).commit();
                    prefs.edit().putBoolean("get_address", true).commit();
                    prefs.edit().putBoolean("upgrade_pro", true).commit();

                    // After the synchronous commits, waits 100 ms and then restarts at
                    // SplashScreen with a cleared task.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Intent intent = new Intent(UpgradeProInapp.this, SplashScreen.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 100);
                }
            });
        }
    }

    void applyWindowInsets(View rootView) {
        // Pads the root view top and bottom by the system bars and display cutout, with zero side
        // padding. Returning CONSUMED stops child views from receiving the insets again.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Reports a purchase attempt off the main thread. Failures are only printed: there is no retry
     * and no UI feedback.
     */
    private class RequestTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {

            try {
                RequestD r = new RequestD(UpgradeProInapp.this);
                // The strings are read in order as price, currency code, title, description and
                // version. The "activityname" extra is passed as-is and may be null.
                r.sendPurchaseAttempt(productId, strings[0], strings[1], strings[2],strings[3],Integer.valueOf(strings[4]),getIntent().getStringExtra("activityname"));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }
    }


    void handlePurchase(Purchase purchase) {

        try {
            // A purchase whose product list is empty is ignored.
            if(purchase != null && purchase.getProducts() != null && purchase.getProducts().size() == 0)
            {
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only the first product id is checked. Purchase state 1 means purchased, so pending
        // purchases reach the else branch and grant nothing.
        if (purchase.getProducts() != null && purchase.getProducts().get(0) !=null && purchase.getProducts().get(0).equalsIgnoreCase(productId) && purchase.getPurchaseState() == 1) {
            // Purchase successful, grant premium access
            prefs.edit().putBoolean("unlock_premium", true).commit();
            prefs.edit().putBoolean("adfree", true).commit();
            prefs.edit().putBoolean("get_address", true).commit();
            prefs.edit().putBoolean("upgrade_pro", true).commit();

            try {
                orderId = purchase.getOrderId();
                purchaseToken = purchase.getPurchaseToken();
                // Set to the fixed number 341, the same value the purchase click sends with the
                // attempt.
                appVersionCode = 341;
                purchaseTime = purchase.getPurchaseTime();
                purchaseState = purchase.getPurchaseState();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips submission when no purchase click filled in the product fields in
                        // this instance. The flags stay granted, but no restart happens from this
                        // path.
                        if(orderId == null || currencyCode == null || productTitle == null)
                        {
                            return;
                        }

                        // Nine strings in a fixed order. SubmitPurchaseTask parses positions 5 to
                        // 7 back into an int, a long and an int.
                        new SubmitPurchaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, price, currencyCode, productTitle,orderId,purchaseToken,""+appVersionCode,""+purchaseTime,""+purchaseState,productDescription);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only unacknowledged purchases are acknowledged. The response goes to
            // onAcknowledgePurchaseResponse.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgeParams, UpgradeProInapp.this);
            }
        } else {
            // Other purchase states are not handled
            purchase.getPurchaseState();
        }
    }


    /**
     * The acknowledgement result is ignored, so a failed acknowledgement is not retried here.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    /**
     * Shows the dialog, posts the purchase details in the background, then restarts the app at
     * SplashScreen whatever the post's outcome.
     */
    private class SubmitPurchaseTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                RequestD r = new RequestD(UpgradeProInapp.this);
                // Falls back to 0 when the price cannot be parsed; a null price makes
                // Double.valueOf throw, which is caught. For example "2.49" gives 2.49. The raw
                // string is still sent alongside it.
                double amountInDouble = 0 ;
                try {
                    amountInDouble = Double.valueOf(strings[0]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // If any of the Integer or Long parses fails, the exception is caught and nothing
                // is sent, but onPostExecute still runs.
                r.sendPurchaseDetails(productId, strings[0], strings[1], strings[2],amountInDouble,strings[3],strings[4],Integer.valueOf(strings[5]),Long.valueOf(strings[6]),Integer.valueOf(strings[7]),strings[8],getIntent().getStringExtra("activityname"));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every background attempt, so a failed post still restarts the app with a
            // cleared task.
            Intent intent = new Intent(UpgradeProInapp.this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
