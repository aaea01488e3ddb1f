/*
 * Sells a premium subscription through Google Play Billing, shows its trial or renewal price, and
 * on purchase unlocks premium features stored as SharedPreferences flags. onCreate picks the base
 * plan from intent extras and remote config, then connects billing; the connection callback
 * fetches product details, which fill the price UI, and also restores earlier purchases into the
 * flags. A click on the action button copies the price phases into fields and launches the
 * purchase flow. onPurchasesUpdated then hands each purchase to handlePurchase, which writes the
 * flags, reports events from background tasks and acknowledges the purchase.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdRequest;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as the billing client's purchase listener and as the acknowledge callback, so Play
 * delivers purchase results straight to onPurchasesUpdated on this activity.
 */
public class UpgradePro extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Used both as the subscription product id queried from Play and as the SharedPreferences key
     * for its entitlement flag.
     */
    private String upgradeSku="upgrade_pro";
    /**
     * Base plan id under upgradeSku; selectPlan and the remote config override in onCreate both
     * set it, and it must be final before connectBilling runs because queryProductDetails matches
     * offers against it.
     */
    private String subscriptionId="upgrade-pro-3";
    private List<ProductDetails> productDetailsList;
    /**
     * Share of the highest recurring price reported as the value of a free trial, e.g. 0.3 × 4.99
     * = 1.497; onCreate may replace it with a per-country ratio.
     */
    double trialValueRatio=0.3;
    /**
     * Offer token of the offer matching subscriptionId; launchBillingFlow needs it to pick that
     * offer.
     */
    private String offerTag;
    /**
     * Loaded from preferences in onCreate with default "NA", so a missing referrer is treated like
     * any non-social one.
     */
    private String playReferrer=null;
    /**
     * Chooses monthly instead of weekly wording in the price templates.
     */
    private boolean monthlyPlan=false;
    /**
     * These price and offer fields stay null until the action button is clicked; handlePurchase
     * reads them later, so a purchase that did not start from that click reports nulls.
     */
    String priceText=null;
    String priceAmount=null;
    String currencyCode=null;
    String productId=null;
    String productType=null;
    String offerToken=null;
    String offerDuration=null;
    String offerPeriod=null;
    /**
     * First ProductDetails returned for upgradeSku; the action button is ignored while it is null.
     */
    private ProductDetails selectedOffer;

    private Set<String> knownSkus = new HashSet<>();

    private BillingClient billingClient;
    /**
     * Result of the last product details query; the action button only acts when its code is OK.
     */
    private BillingResult billingResult;
    /**
     * Price phases of the matched offer in billing order, e.g. a free phase followed by the
     * recurring price; null if no offer matched subscriptionId.
     */
    private List<ProductDetails.PricingPhase> pricingPhases;

    private TextView bottomText;
    private Button actionButton;
    private ImageView closeButton;
    private android.widget.TextView restoreText;
    private android.widget.TextView policyText;
    private android.widget.TextView unsubscribeText;

    ProgressDialog progressDialog;
    com.google.gson.Gson gson;
    SharedPreferences prefs;
    Typeface typeface;
    private com.facebook.appevents.AppEventsLogger appEventsLogger;
    RemoteConfig pricingConfig;
    RequestD requestD;
    private FirebaseAnalytics analytics;
    com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Defaults of "NA" stay in place if reading the purchase fields in handlePurchase throws.
     */
    String orderId="NA";
    String purchaseToken="NA";
    long purchaseTime;
    int purchaseState;

    /**
     * Set in the trial branch of handlePurchase once a free-trial event is reported.
     */
    boolean trialStarted=false;

    // Custom purchase event submission
    private class PurchaseSubmitTask extends AsyncTask<String, Void, Void> {

        /**
         * Shows the modal progress dialog created in onCreate; the try guards against the window
         * no longer being valid.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            try{
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }

            Intent intent = new Intent(UpgradePro.this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        /**
         * The argument order is fixed by the call in handlePurchase: 0 renewal price, 1 currency,
         * 2 product name, 3 order id, 4 product type, 5 an integer code, 6 intro billing period, 7
         * recurring billing period, 8 purchase token, 9 purchase time, 10 purchase state, 11
         * first-phase price.
         */
        protected Void doInBackground(String... param) {
            try{
                RequestD requestD=new RequestD(UpgradePro.this);
                // A null or non-numeric price leaves the cost at 0.0 instead of cancelling the
                // submission.
                double costAmount=0.0;
                try{
                    costAmount= Double.valueOf(param[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
                double systemCurrencyCost=0.0;
                // Index 11 (first-phase price) goes before the currency while index 0 (renewal
                // price) is passed later as the cost; integer and long arguments are parsed here,
                // so a non-numeric value at 5, 9 or 10 throws into the catch and nothing is
                // submitted.
                requestD.submitPurchase(upgradeSku, param[11], param[1], param[2], systemCurrencyCost, param[3],
                        param[4], Integer.valueOf(param[5]), param[6], param[7], costAmount, param[8],
                        Long.valueOf(param[9]), Integer.valueOf(param[10]),getIntent().getStringExtra("activityname"));
            }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return null;
        }
    }

    // Custom trial event submission
    private class TrialSubmitTask extends AsyncTask<String, Void, Void> {

        /**
         * Arguments come from the action button click: 0 first-phase price, 1 currency, 2 product
         * name, 3 product type, 4 an integer code, 5 intro period, 6 recurring period, 7 renewal
         * price; a null or non-numeric price at index 7 makes Double.valueOf throw and the catch
         * skips the report.
         */
        protected Void doInBackground(String... param) {
            try{
                RequestD requestD=new RequestD(UpgradePro.this);
                requestD.submitTrial(upgradeSku, param[0], param[1], param[2], param[3], Integer.valueOf(param[4]), param[5],
                        param[6], Double.valueOf(param[7]), getIntent().getStringExtra("activityname"));
            }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return null;
        }
    }


    /**
     * Called from onCreate only when the screen was opened from SplashScreen without an "ad1"
     * extra; interstitialAd stays null until loading succeeds, and the close and back handlers
     * fall back to plain navigation while it is null.
     */
    private void loadInterstitialAd(){
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback(){
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Clearing the field makes close and back navigate directly instead of waiting for
                // an ad.
                interstitialAd=null;
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
                super.onAdLoaded(loadedAd);
                interstitialAd=loadedAd;
                interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                        // The shown ad is spent, so the field is cleared before navigating away.
                        interstitialAd=null;

                        try{
                            // From the splash flow the user goes on to MenuActivity with isLoaded
                            // true; from any other caller the screen simply finishes.
                            if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")){
                                Intent breakIntent = new Intent(UpgradePro.this, MenuActivity.class);
                                breakIntent.putExtra("isLoaded",true);
                                startActivity(breakIntent);
                                finish();
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // The user stays on this screen; the next close or back press finds the
                        // field null and navigates without an ad.
                        interstitialAd=null;
                    }
                });
            }
        });
    }

    // Init in-app purchase process through Google Play Billing Library
    private void connectBilling(String sku) {
        // Pending purchases are enabled for one-time products, and automatic reconnection lets
        // later calls re-establish a dropped service connection, which is why the disconnect
        // callback below is empty.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .setListener(this)
                .build();

        // Start connection to Play Billing service
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details and owned purchases are only requested after a successful connection;
                // any other response code leaves the screen without prices and the action button
                // inert.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Query product details for the SKU when connected
                    queryProductDetails(sku);
                    // Check if user already owns product to grant features
                    grantOwnedPurchases();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Requests the details of one subscription product, keeps the first result, finds the offer
     * whose base plan equals subscriptionId and fills the price text from that offer's phases.
     */
    private void queryProductDetails(String sku) {
        // Query product details for subscription SKUs
        ImmutableList<QueryProductDetailsParams.Product> productList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                );

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();


        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetailsResult) {
                // Saved before the empty check, so an OK result with no products still passes the
                // action button's response check while selectedOffer stays null and keeps it
                // inert.
                billingResult=result;

                // Extract product details list safely
                List<ProductDetails> detailsList = productDetailsResult != null ? productDetailsResult.getProductDetailsList() : null;

                if (detailsList == null || detailsList.isEmpty()) {
                    return;
                }

                productDetailsList=detailsList;

                // Select the first product
                selectedOffer=detailsList.get(0);

                // Takes the first offer in list order whose base plan matches and stops there; if
                // none matches, offerTag and pricingPhases keep their previous values, null on
                // first load.
                for(int i=0;i<selectedOffer.getSubscriptionOfferDetails().size();i++){
                    if(selectedOffer.getSubscriptionOfferDetails().get(i).getBasePlanId().equalsIgnoreCase(subscriptionId)) {
                        offerTag = selectedOffer.getSubscriptionOfferDetails().get(i).getOfferToken();
                        pricingPhases=selectedOffer.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList();
                        break;
                    }
                }

                // Display pricing details in the UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Two or more phases mean an introductory phase precedes the recurring
                        // price; the first phase's formatted price is compared to "Free" to choose
                        // between the trial wording and the paid-intro wording.
                        if(pricingPhases!=null && pricingPhases.size()>=2) {
                            try {
                                if(pricingPhases.get(0).getFormattedPrice().equalsIgnoreCase("Free")){
                                    try{
                                        actionButton.setText("START FREE TRAIL");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        // Placeholders are filled from the phases: $$$ gets phase
                                        // 0 and --- gets phase 1, e.g. phases "Free" and "$1.99"
                                        // with monthlyPlan false give "Free 3-day trail, then
                                        // $1.99 weekly".
                                        String templateText=monthlyPlan?"$$$ 3-day trail, then --- monthly":"$$$ 3-day trail, then --- weekly";
                                        templateText=templateText.replace("$$$",pricingPhases.get(0).getFormattedPrice());
                                        bottomText.setText(templateText.replace("---", pricingPhases.get(1).getFormattedPrice()));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }else{
                                    try{
                                        actionButton.setText("CONTINUE");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        // Paid intro case: with phases "$0.49" and "$1.99" this
                                        // becomes "3-day trail for $0.49, then $1.99 weekly".
                                        String templateText=monthlyPlan?"3-day trail for $$$, then --- monthly":"3-day trail for $$$, then --- weekly";
                                        templateText=templateText.replace("$$$",pricingPhases.get(0).getFormattedPrice());
                                        bottomText.setText(templateText.replace("---", pricingPhases.get(1).getFormattedPrice()));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else if(pricingPhases!=null && pricingPhases.size()==1){
                            try{
                                actionButton.setText("Continue");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                String templateText=monthlyPlan?"Just --- monthly":"Just --- weekly";
                                bottomText.setText(templateText.replace("---",pricingPhases.get(0).getFormattedPrice()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    /**
     * Only installed on SDK 35 and above, where edge-to-edge drawing is enforced, so the content
     * would otherwise sit under the status bar, navigation bar or cutout.
     */
    void applyWindowInsets(View rootView) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Combines system bar and cutout insets and pads only top and bottom; returning
            // CONSUMED stops the insets reaching child views, so they are not padded a second
            // time.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            rootView.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }


    /**
     * Play delivers the outcome of launchBillingFlow here; cancellations and errors fall through
     * both branches and leave the screen unchanged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Each returned purchase goes through handlePurchase, which checks product and state
        // itself before granting anything.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Purchases successful
            for (Purchase purchase : purchases) {
                // Process purchase and grant features
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An ALREADY_OWNED response grants the same four flags that handlePurchase writes, but
            // only when the upgradeSku flag is not yet set, so repeated taps do not restart the
            // app again.
            if(!prefs.getBoolean(upgradeSku,false)){
                // Grant the features of the already owned item
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // commit writes synchronously, so the flags are on disk before the restart
                        // below reads them.
                        prefs.edit().putBoolean(upgradeSku,true).commit();
                        prefs.edit().putBoolean("adfree",true).commit();
                        prefs.edit().putBoolean("get_address",true).commit();
                        prefs.edit().putBoolean("unlock_premium",true).commit();

                        // The restart is posted 100 ms later on the main looper, then cleared back
                        // to SplashScreen in a new task so every screen reloads with the premium
                        // flags.
                        Handler handler=new Handler();
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Intent intent = new Intent(UpgradePro.this, SplashScreen.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }catch (Exception e){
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
    }

    // Grant access to purchased item
    void handlePurchase(Purchase purchase) {

        try {
            if (purchase != null && purchase.getProducts() != null) {
                // A purchase with an empty product list returns before any grant.
                if (purchase.getProducts().size() == 0) {
                    // Handle the scenario where no products are included
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Check that the upgrade purchase is completed
        if ((purchase.getProducts() != null && purchase.getProducts().get(0) != null && purchase.getProducts().get(0).equalsIgnoreCase(upgradeSku))
            &&  purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            prefs.edit().putBoolean(upgradeSku,true).commit();
            prefs.edit().putBoolean("adfree",true).commit();
            prefs.edit().putBoolean("get_address",true).commit();
            prefs.edit().putBoolean("unlock_premium",true).commit();

            try{
                orderId=purchase.getOrderId();
                purchaseToken=purchase.getPurchaseToken();
                purchaseTime=purchase.getPurchaseTime();
                purchaseState=purchase.getPurchaseState();
            }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try{
                        PurchaseSubmitTask purchaseSubmitTask=new PurchaseSubmitTask();
                        // The price and offer fields come from the last action button click; "341"
                        // is passed through and parsed as an integer inside the task.
                        purchaseSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, priceText, currencyCode, productId, orderId,
                                productType, "341", offerDuration, offerPeriod, purchaseToken, ""+purchaseTime,""+purchaseState,priceAmount);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    try {
                        // Looks up the same product and base plan in the cached details to derive
                        // the event value and currency; the inner loop has no break, so every
                        // offer under the base plan is checked and each one meeting a branch below
                        // sends its own events.
                        if (productDetailsList != null) {
                            for (ProductDetails productDetail : productDetailsList) {
                                if (!productDetail.getProductId().equals(upgradeSku)) {
                                    continue;
                                }

                                List<ProductDetails.SubscriptionOfferDetails> offers = productDetail.getSubscriptionOfferDetails();
                                if (offers == null || offers.isEmpty()) {
                                    continue;
                                }

                                for (ProductDetails.SubscriptionOfferDetails offer : offers) {

                                    if(!offer.getBasePlanId().equals(subscriptionId))
                                    {
                                        continue;
                                    }

                                    List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                                    if (phases == null || phases.isEmpty()) {
                                        continue;
                                    }

                                    ProductDetails.PricingPhase base = phases.get(0);

                                    double basePriceValue = 0.0d;
                                    // Used as the currency only when the first phase reports none.
                                    String currencyCode = "INR";
                                    String customerCountry = "NA";

                                    // Prices come in micros, e.g. 4,990,000 micros becomes 4.99.
                                    basePriceValue = base.getPriceAmountMicros() / 1_000_000.0d;

                                    String baseCurrency = base.getPriceCurrencyCode();
                                    if (baseCurrency != null) {
                                        currencyCode = baseCurrency;
                                    }

                                    customerCountry = prefs.getString("countrycode", "NA");

                                    // The largest price over all phases is taken as the recurring
                                    // price, e.g. phases 0.0 and 4.99 give 4.99.
                                    double highestPricePerInterval = 0.0d;

                                    for (ProductDetails.PricingPhase phase : phases) {
                                        double price = phase.getPriceAmountMicros() / 1_000_000.0d;
                                        if (price > highestPricePerInterval) {
                                            highestPricePerInterval = price;
                                        }
                                    }

                                    Bundle params = new Bundle();
                                    params.putString("product_id", productDetail.getProductId());
                                    params.putString("base_plan_id", offer.getBasePlanId());
                                    params.putString("offer_id", offer.getOfferId());
                                    params.putString("user_country", customerCountry);
                                    params.putString("currency", currencyCode);


                                    String offerPeriodTag = null;
                                    String offerDurationPeriod = "NA";

                                    try{
                                        offerPeriodTag = phases.get(0).getFormattedPrice().toLowerCase();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    try{
                                        offerDurationPeriod = phases.get(0).getBillingPeriod();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    double value=0.0;

                                    if(offerPeriodTag!=null && basePriceValue!=0.0){
                                        try{if(offerPeriodTag.contains("free")){

                                        }}catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    // Trial State
                                    if(basePriceValue==0.0 && highestPricePerInterval>0.0){
                                        trialStarted=true;

                                        value=trialValueRatio*highestPricePerInterval;
                                        params.putDouble("value", value);
                                        // The analytics event is sent when the referrer is null or
                                        // matches none of the organic marker and the four
                                        // app-referrer markers; the stored default "NA" therefore
                                        // logs it.
                                        if(playReferrer==null || (!playReferrer.toLowerCase().contains("utm_medium=organic")&&
                                                !playReferrer.toLowerCase().contains("apps.facebook.com")&&
                                                !playReferrer.toLowerCase().contains("apps.instagram.com")&&
                                                !playReferrer.toLowerCase().contains("fb4a")&&!playReferrer.toLowerCase().contains("ig4a"))){
                                            analytics.logEvent("start_free_trial_v2", params);
                                        }

                                        try{
                                            // The App Events purchase is logged only for referrers
                                            // that match one of the four app-referrer markers,
                                            // which is the complement of the analytics condition
                                            // apart from the organic case.
                                            if(playReferrer!=null && (playReferrer.toLowerCase().contains("apps.facebook.com")||
                                                    playReferrer.toLowerCase().contains("apps.instagram.com")||
                                                    playReferrer.toLowerCase().contains("fb4a")||
                                                    playReferrer.toLowerCase().contains("ig4a"))){
                                                // Currency.getInstance throws on an unknown code,
                                                // which the catch absorbs so the server request
                                                // below still runs.
                                                Currency coin = Currency.getInstance(currencyCode);
                                                BigDecimal totalAmountSpent = BigDecimal.valueOf(value);
                                                appEventsLogger.logPurchase(totalAmountSpent, coin);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        try{
                                            // Every argument is replaced by "NA" when null, so the
                                            // request always gets a full set of strings.
                                            RequestSender.getInstance(getApplicationContext()).sendRequest(
                                                    productDetail.getProductId() != null ? productDetail.getProductId() : "NA",
                                                    offer.getBasePlanId() != null ? offer.getBasePlanId() : "NA",
                                                    offer.getOfferId() != null ? offer.getOfferId() : "NA",
                                                    customerCountry != null ? customerCountry : "NA",
                                                    currencyCode != null ? currencyCode : "NA",
                                                    value,
                                                    "start_free_trial_v2",
                                                    purchase != null && purchase.getPurchaseToken() != null ? purchase.getPurchaseToken() : "NA",
                                                    purchase != null && purchase.getOrderId() != null ? purchase.getOrderId() : "NA",
                                                    offerDurationPeriod != null ? offerDurationPeriod : "NA"
                                            );
                                        }catch (Exception e){
                                            Log.e("CustomEventError", "Failed to send start_free_trial_v2 event", e);
                                        }
                                    }
                                    //Paid subscription state
                                    else if(offerDuration!=null && offerDuration.equalsIgnoreCase("NA")){
                                        value=basePriceValue;

                                        params.putDouble("value", value);
                                        if(playReferrer==null || (!playReferrer.toLowerCase().contains("utm_medium=organic")&&
                                                !playReferrer.toLowerCase().contains("apps.facebook.com")&&
                                                !playReferrer.toLowerCase().contains("apps.instagram.com")&&
                                                !playReferrer.toLowerCase().contains("fb4a")&&!playReferrer.toLowerCase().contains("ig4a"))){
                                            analytics.logEvent("subscription_started_v2", params);
                                        }


                                        try{
                                            if(playReferrer!=null && (playReferrer.toLowerCase().contains("apps.facebook.com")||
                                                    playReferrer.toLowerCase().contains("apps.instagram.com")||
                                                    playReferrer.toLowerCase().contains("fb4a")||
                                                    playReferrer.toLowerCase().contains("ig4a"))){
                                                Currency coin = Currency.getInstance(currencyCode);
                                                BigDecimal totalAmountSpent = BigDecimal.valueOf(value);
                                                appEventsLogger.logPurchase(totalAmountSpent, coin);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                        try{
                                            RequestSender.getInstance(getApplicationContext()).sendRequest(
                                                    productDetail.getProductId() != null ? productDetail.getProductId() : "NA",
                                                    offer.getBasePlanId() != null ? offer.getBasePlanId() : "NA",
                                                    offer.getOfferId() != null ? offer.getOfferId() : "NA",
                                                    customerCountry != null ? customerCountry : "NA",
                                                    currencyCode != null ? currencyCode : "NA",
                                                    value,
                                                    "subscription_started_v2",
                                                    purchase != null && purchase.getPurchaseToken() != null ? purchase.getPurchaseToken() : "NA",
                                                    purchase != null && purchase.getOrderId() != null ? purchase.getOrderId() : "NA",
                                                    offerDurationPeriod != null ? offerDurationPeriod : "NA"
                                            );
                                        }catch (Exception e){
                                            Log.e("CustomEventError", "Failed to send subscription_started_v2 event", e);
                                        }
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            // Play Billing refunds purchases that are not acknowledged within three days, so an
            // unacknowledged purchase is acknowledged here; the result goes to
            // onAcknowledgePurchaseResponse.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Nothing is granted while the purchase is pending
        }
    }

    // Check if user already owns product to grant features
    void grantOwnedPurchases() {
        // Query for active in-app purchases
        QueryPurchasesParams inappParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build();

        // The one-time and subscription queries run asynchronously, so their callbacks may arrive
        // in either order; both only ever set flags to true, so the order does not matter.
        billingClient.queryPurchasesAsync(inappParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase=purchases.get(i);
                    // Process in-app purchases and grant content
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(purchase!=null && purchase.getProducts().size()>0){
                                // Any of these four one-time product ids unlocks the same four
                                // flags as the subscription; the purchase state is not checked
                                // here.
                                if(purchase.getProducts().get(0).equalsIgnoreCase("get_address")){
                                    prefs.edit().putBoolean("unlock_premium",true).commit();

                                    prefs.edit().putBoolean("adfree",true).commit();
                                    prefs.edit().putBoolean("get_address",true).commit();
                                    prefs.edit().putBoolean("upgrade_pro",true).commit();

                                }
                                else if(purchase.getProducts().get(0).equalsIgnoreCase("ads_free")){
                                    prefs.edit().putBoolean("unlock_premium",true).commit();

                                    prefs.edit().putBoolean("adfree",true).commit();
                                    prefs.edit().putBoolean("get_address",true).commit();
                                    prefs.edit().putBoolean("upgrade_pro",true).commit();

                                }
                                else if(purchase.getProducts().get(0).equalsIgnoreCase("unlock_premium")){
                                    prefs.edit().putBoolean("unlock_premium",true).commit();

                                    prefs.edit().putBoolean("adfree",true).commit();
                                    prefs.edit().putBoolean("get_address",true).commit();
                                    prefs.edit().putBoolean("upgrade_pro",true).commit();

                                }
                                else if(purchase.getProducts().get(0).equalsIgnoreCase("unlock_premium_1")){
                                    prefs.edit().putBoolean("unlock_premium",true).commit();

                                    prefs.edit().putBoolean("adfree",true).commit();
                                    prefs.edit().putBoolean("get_address",true).commit();
                                    prefs.edit().putBoolean("upgrade_pro",true).commit();

                                }
                            }
                        }
                    });

                }
            }
        });


        // Query for active subscriptions
        QueryPurchasesParams subsParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS).build();


        // Only upgradeSku counts among active subscriptions; other subscription products grant
        // nothing.
        billingClient.queryPurchasesAsync(subsParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase=purchases.get(i);
                    // Process subscriptions and grant content
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(purchase!=null && purchase.getProducts().size()>0){
                                if(purchase.getProducts().get(0).equalsIgnoreCase(upgradeSku)){
                                    prefs.edit().putBoolean("unlock_premium",true).commit();

                                    prefs.edit().putBoolean("adfree",true).commit();
                                    prefs.edit().putBoolean("get_address",true).commit();
                                    prefs.edit().putBoolean("upgrade_pro",true).commit();

                                }
                            }
                        }
                    });

                }

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_pro);

        // Android 15 forces edge-to-edge drawing, so only these versions pad the root and switch
        // the status bar icons to the dark style for a light background.
        if(Build.VERSION.SDK_INT>=35){
            applyWindowInsets(findViewById(R.id.activity_upgrade_pro_root));
            try {
                Window window = getWindow();
                WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                boolean isLightStatusBars = true;
                windowInsetsController.setAppearanceLightStatusBars(isLightStatusBars);
            } catch (Exception e) {
            }
        }
        
        typeface=Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson=new com.google.gson.Gson();

        selectPlan();

        requestD=new RequestD(this);
        // Remote pricing conditions supply the per-country plan override and the trial value
        // ratios used below.
        pricingConfig=requestD.getAppConditions();

        analytics= FirebaseAnalytics.getInstance(this);
        appEventsLogger = com.facebook.appevents.AppEventsLogger.newLogger(this);

        try{
            playReferrer=prefs.getString("playreferrer", "NA");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            String userCountry = prefs.getString("countrycode", "NA");
            RemoteConfig.MetaSourceConfig meta = pricingConfig != null ? pricingConfig.getMetaSourceConfig() : null;
            // The override needs all of: config enabled, the user's country listed and a referrer
            // matching one of the four app-referrer markers; otherwise the intent-based plan from
            // selectPlan stays.
            if (meta != null && meta.isEnabled() && ( meta.hasCountry(userCountry)) && (playReferrer != null && (playReferrer.toLowerCase().contains("apps.facebook.com")||
                    playReferrer.toLowerCase().contains("apps.instagram.com")||
                    playReferrer.toLowerCase().contains("fb4a")||
                    playReferrer.toLowerCase().contains("ig4a")))) {

                String subscriptionIdV2 = meta.getSubscriptionId(userCountry);
                String planType = meta.getPlanType(userCountry);

                // Both values must be present; the base plan is replaced and monthlyPlan follows
                // the plan type, any type other than "monthly" meaning weekly.
                if(subscriptionIdV2!=null && planType!=null){
                    subscriptionId=subscriptionIdV2;
                    if(planType.equalsIgnoreCase("monthly")){
                        monthlyPlan=true;
                    }
                    else{
                        monthlyPlan=false;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // If reading the config throws, selectPlan restores the intent-based plan in case only
            // part of the override was applied.
            selectPlan();
        }

        try{
            // Country codes and ratios are parallel lists; the ratio at the country's index
            // replaces the 0.3 default, and a shorter ratio list throws into the catch and leaves
            // the default.
            if(pricingConfig.getTrialValueCountries()!=null && pricingConfig.getTrialValueCountries().contains(prefs.getString("countrycode","NA"))){
                int valueIndex=pricingConfig.getTrialValueCountries().indexOf(prefs.getString("countrycode","NA"));
                trialValueRatio=pricingConfig.getTrialValueRatios().get(valueIndex);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Only visits from SplashScreen are counted; a missing activityname extra throws into
            // the catch, which skips the count.
            if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")){
                prefs.edit().putBoolean("isUpgradeShown",true).commit();
                prefs.edit().putInt("upgradesplashcount",prefs.getInt("upgradesplashcount",0)+1).commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        closeButton=findViewById(R.id.close);
        bottomText=findViewById(R.id.bottomtxt1);
        policyText=findViewById(R.id.policy);
        restoreText=findViewById(R.id.restoretxt);
        unsubscribeText=findViewById(R.id.unsubscibe);
        actionButton=findViewById(R.id.button);
        actionButton.setTypeface(typeface);
        // Keeps the close button above overlapping views so it stays tappable.
        closeButton.bringToFront();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while the purchase report runs;
        // PurchaseSubmitTask closes it.
        progressDialog.setCancelable(false);

        // Initialize the Google Play Billing Library
        connectBilling(upgradeSku);


        try{
            if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")){
                // The "ad1" extra suppresses the interstitial; the same check appears in the close
                // and back handlers.
                if(!getIntent().hasExtra("ad1")){
                    loadInterstitialAd();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")){
                        // From the splash flow a loaded ad is shown first and its dismissal
                        // callback does the navigation; without an ad the user goes straight to
                        // MenuActivity with isLoaded false.
                        if(interstitialAd!=null && !getIntent().hasExtra("ad1")){
                            interstitialAd.show(UpgradePro.this);
                            return;
                        }

                        Intent breakIntent = new Intent(UpgradePro.this, MenuActivity.class);
                        breakIntent.putExtra("isLoaded",false);
                        startActivity(breakIntent);
                        finish();
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                finish();
            }
        });

        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent privacyIntent=new Intent(UpgradePro.this, PolicyDisplay.class);
                startActivity(privacyIntent);
            }
        });

        unsubscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://support.google.com/googleplay/answer/7018481"));
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    startActivity(browserIntent);
                }catch (Exception e){
                    Toast.makeText(UpgradePro.this,"No browser found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore does not query Play itself; it relies on the flags that
                // grantOwnedPurchases set when the connection came up.
                if (billingClient == null) return;


                // With none of the four flags set there is nothing to restore, so only a toast is
                // shown.
                if(!prefs.getBoolean("adfree",false) && !prefs.getBoolean("get_address",false) &&
                        !prefs.getBoolean("upgrade_pro",false) && !prefs.getBoolean("unlock_premium",false)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpgradePro.this,"No purchases to restore.",Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // A set flag restarts the app from SplashScreen in a cleared task so every screen
                // re-reads the premium flags.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(UpgradePro.this, SplashScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });



            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored until the details query has succeeded and picked an offer,
                // so early taps do nothing.
                if (billingClient != null && billingResult != null
                        && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && selectedOffer != null) {
                    String productIdFound=selectedOffer.getProductId();
                    String priceTextFound=null;
                    String currencyCodeFound=null;
                    String offerTokenFound=null;

                    String offerDurationl=null;
                    String offerPeriodl=null;
                    String priceAmountl=null;

                    // With two or more phases the renewal price and its period come from phase 1
                    // and the intro price and period from phase 0, e.g. a free P3D phase and a
                    // 4.99 P1W phase give priceText "4.99", priceAmount "0.0", offerDuration "P3D"
                    // and offerPeriod "P1W".
                    if(pricingPhases!=null && pricingPhases.size()>=2) {
                        priceTextFound = String.valueOf(pricingPhases.get(1).getPriceAmountMicros() / 1000000.0d) ;
                        currencyCodeFound = pricingPhases.get(1).getPriceCurrencyCode();
                        // offerTokenFound holds the formatted price text; the token actually sent
                        // to Play is offerTag.
                        offerTokenFound=pricingPhases.get(1).getFormattedPrice();

                        offerDurationl=pricingPhases.get(0).getBillingPeriod();
                        offerPeriodl=pricingPhases.get(1).getBillingPeriod();
                        priceAmountl=String.valueOf(pricingPhases.get(0).getPriceAmountMicros()/1000000.0d);

                    }
                    else if(pricingPhases!=null && pricingPhases.size()==1){
                        priceTextFound = String.valueOf(pricingPhases.get(0).getPriceAmountMicros()/1000000.0d);
                        currencyCodeFound = pricingPhases.get(0).getPriceCurrencyCode();
                        offerTokenFound=pricingPhases.get(0).getFormattedPrice();

                        priceAmountl=String.valueOf(pricingPhases.get(0).getPriceAmountMicros()/1000000.0d);
                        offerPeriodl=pricingPhases.get(0).getBillingPeriod();
                        offerDurationl="NA";
                    }

                    // The fields are copied only for the upgrade product, so handlePurchase and
                    // the purchase report read the values of this click.
                    if(upgradeSku.equals(productIdFound)) {

                        priceText=priceTextFound;
                        currencyCode=currencyCodeFound;
                        // The display name of the product is reported as productId, not its id.
                        productId=selectedOffer.getName();
                        productType=selectedOffer.getProductType();
                        offerToken=offerTokenFound;

                        offerDuration=offerDurationl;
                        offerPeriod=offerPeriodl;
                        priceAmount=priceAmountl;


                        // Click handlers already run on the main thread, so this runnable runs at
                        // once; the trial report is sent before the billing sheet opens, whether
                        // or not the user then completes the purchase.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    TrialSubmitTask trialSubmitTask=new TrialSubmitTask();
                                    trialSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, priceAmount, currencyCode, productId,
                                            productType, "341", offerDuration, offerPeriod, priceText);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Launch the purchase flow
                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(selectedOffer)
                                                .setOfferToken(offerTag)
                                                .build()
                                );

                        // offerTag comes from queryProductDetails and selects the offer under
                        // subscriptionId that is launched.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        billingClient.launchBillingFlow(UpgradePro.this, billingFlowParams);
                    }
                }
            }
        });
    }

    /**
     * Reads the "monthly" boolean extra to choose between the monthly and weekly base plans; an
     * exception leaves both fields unchanged.
     */
    public void selectPlan(){
        try{
            if(getIntent().hasExtra("monthly") && getIntent().getBooleanExtra("monthly" ,false)){
                monthlyPlan=true;
            }
            else{
                monthlyPlan=false;
            }

            if(monthlyPlan){
                subscriptionId="upgradepro-2";
            }
            else{
                subscriptionId="upgrade-pro-3";
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed()
    {
        try{
            // Same routing as the close button, except that the activity ends through
            // super.onBackPressed instead of finish.
            if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashScreen")){
                if(interstitialAd!=null && !getIntent().hasExtra("ad1")){
                    interstitialAd.show(UpgradePro.this);
                    return;
                }
                Intent breakIntent = new Intent(UpgradePro.this, MenuActivity.class);
                breakIntent.putExtra("isLoaded",false);
                startActivity(breakIntent);
                super.onBackPressed();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }

        try{
            RequestSender.getInstance(getApplicationContext()).shutdown();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
