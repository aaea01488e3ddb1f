/*
 * Shows a discounted one-time product offer and runs its purchase through the Play Billing client.
 * onCreate fills the texts from remote conditions, picking the percentage by the stored country
 * code. startBillingSetup then connects, and queryOfferDetails loads the base product and, when
 * the intent names one, the offer product, keeping both in fields and showing both prices. The
 * continue button acts only after that query succeeds: it sends an attempt record and launches the
 * billing flow. Results come to onPurchasesUpdated, which sets the unlock flags in preferences,
 * records the purchase in the background and restarts the app at SplashScreen.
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

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.common.collect.ImmutableList;

import java.util.List;

public class InAppDiscountActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private Typeface typeface;
    /**
     * Base product id, always queried. It is also the preferences key read when a purchase is
     * already owned, which matches the first unlock flag written on purchase.
     */
    private String premiumSku="unlock_premium";
    private RemoteConfig offerData=null;
    /**
     * Filled from the "productid_offer" extra near the end of onCreate and null when that extra is
     * absent. Then only the base product is queried, offerProductDetails stays null, and the
     * continue button does nothing.
     */
    private String offerSku=null;
    private BillingClient billingClient;
    /**
     * Result of the last product details query, stored on the UI thread. The continue button
     * requires its code to be OK, so a failed query leaves the button inactive.
     */
    private BillingResult billingResult;
    private Button continueButton;
    private TextView upperTextView,messageView,notNowView;
    /**
     * Base product details, set only when the query returns an entry whose id equals premiumSku.
     */
    private ProductDetails productDetails;
    /**
     * Offer product details, set only when offerSku is non-null and the query returns that id.
     */
    private ProductDetails offerProductDetails;
    private TextView priceMainView,priceDiscountView;
    private SharedPreferences prefs;
    /**
     * These four are filled by the continue button just before the billing flow starts.
     * handlePurchase reuses them for the purchase record and records nothing while currencyCode or
     * offerToken is still null.
     */
    String priceAmount = null;
    String currencyCode = null;
    /**
     * Holds the offer product's title; mainOfferToken holds the base product's description.
     */
    String offerToken = null;
    String mainOfferToken=null;
    private TextView discountPercentView;
    ProgressDialog progressDialog;
    private String from="";
    RequestD requestHelper;
    /**
     * Stays "NA" until a purchased offer item copies its order id and token here.
     */
    String orderId="NA";
    String purchaseToken="NA";
    int purchaseCode;
    long purchaseTime;
    int purchaseState;
    /**
     * Acts only on a purchased item whose first product id equals offerSku, ignoring case: it sets
     * four unlock flags, copies the purchase fields, starts the record task and acknowledges the
     * purchase if needed. A pending purchase changes nothing.
     */
    void handlePurchase(Purchase purchase) {
        try {
            // A purchase with an empty product list returns early. An exception here is only
            // printed, and the method goes on.
            if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() == 0) {
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        // Only the first product id is compared. When offerSku is null, equalsIgnoreCase returns
        // false, so no purchase unlocks anything in this method.
        if (purchase.getProducts() != null && purchase.getProducts().get(0) != null && purchase.getProducts().get(0).equalsIgnoreCase(offerSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Each flag is committed synchronously with its own editor, so all four are on disk
            // before the restart that follows.
            prefs.edit().putBoolean("unlock_premium",true).commit();
            prefs.edit().putBoolean("adfree",true).commit();
            prefs.edit().putBoolean("get_address",true).commit();
            prefs.edit().putBoolean("upgrade_pro",true).commit();
            try {
                orderId = purchase.getOrderId();
                purchaseToken = purchase.getPurchaseToken();
                purchaseCode = 341;
                purchaseTime = purchase.getPurchaseTime();
                purchaseState = purchase.getPurchaseState();
            }catch (Exception e){
                e.printStackTrace();
            }
            // The record task is started from the main thread, as AsyncTask requires.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (orderId != null && currencyCode != null && offerToken != null) {
                            // The order of these arguments is the index order RecordPurchaseTask
                            // reads. The numbers go as strings because the task takes String
                            // varargs and parses them back.
                            new RecordPurchaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,priceAmount, currencyCode, offerToken,orderId,purchaseToken,""+purchaseCode,""+purchaseTime,""+purchaseState,mainOfferToken);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });


            // Acknowledges once per purchase. The reply goes to onAcknowledgePurchaseResponse,
            // which ignores it.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
        }
    }
    /**
     * Reports a completed purchase. The dialog is shown before the report, and the app restarts at
     * SplashScreen after it whether or not the report threw, since every exception is caught.
     */
    private class RecordPurchaseTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... inAppPurchaseData) {
            try {

                RequestD requestHelper = new RequestD(InAppDiscountActivity.this);
                double amountd = 0;
                try {
                    // If the price string does not parse, amountd stays 0 while the raw string is
                    // still sent as index 0.
                    amountd = Double.valueOf(inAppPurchaseData[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Indexes: 0 price, 1 currency, 2 offer title, 3 order id, 4 token, 5 code, 6
                // time, 7 state, 8 base description. The last argument tags the source; with no
                // "from" extra it is "InAppDiscountActivity_".
                requestHelper.sendPurchaseDetails(InAppDiscountActivity.this.offerSku,inAppPurchaseData[0], inAppPurchaseData[1], inAppPurchaseData[2], amountd,inAppPurchaseData[3],inAppPurchaseData[4],Integer.valueOf(inAppPurchaseData[5]),Long.valueOf(inAppPurchaseData[6]),Integer.valueOf(inAppPurchaseData[7]),inAppPurchaseData[8], InAppDiscountActivity.class.getSimpleName()+"_"+from);


            } catch (Exception r) {

                try {
                    r.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {


                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }




            // Clearing the task means Back cannot return to this screen after the purchase.
            Intent intent=new Intent(InAppDiscountActivity.this,SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Reports a purchase attempt and logs the button press. It has no pre or post steps, so it
     * neither blocks the screen nor navigates.
     */
    private class ContinueOfferTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... inAppPurchaseData) {
            try {

                RequestD requestHelper = new RequestD(InAppDiscountActivity.this);
                // Indexes 0 to 3 go as strings; index 4 is parsed to an int, so a non-numeric code
                // would be caught and printed.
                requestHelper.sendPurchaseAttempt(InAppDiscountActivity.this.offerSku,inAppPurchaseData[0], inAppPurchaseData[1],inAppPurchaseData[2],inAppPurchaseData[3],Integer.valueOf(inAppPurchaseData[4]),InAppDiscountActivity.class.getSimpleName()+"_"+from);
                // The event name is the button label plus "_inapp".
                requestHelper.logEvent(InAppDiscountActivity.class.getSimpleName(), continueButton.getText().toString() + "_inapp", System.currentTimeMillis(),"Continueinapp_InAPPDA_LL1");
            } catch (Exception r) {
                try {
                    r.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_discount);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        typeface=Typeface.createFromAsset(this.getAssets(),  "Sansation_Regular.ttf");

        // On API 35 and above, dark status bar icons are requested; any failure is ignored and the
        // screen still opens.
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                Window window = getWindow();
                WindowInsetsControllerCompat windowInsetsController =
                        new WindowInsetsControllerCompat(window, window.getDecorView());
                windowInsetsController.setAppearanceLightStatusBars(true);
            }catch (Exception e){

            }}
        messageView=(TextView)findViewById(R.id.message);
        discountPercentView=(TextView)findViewById(R.id.discountpercent);
        upperTextView=(TextView)findViewById(R.id.uppertxt);
        priceMainView=(TextView)findViewById(R.id.pricemain);
        priceDiscountView=(TextView)findViewById(R.id.pricediscount);
        continueButton=(Button)findViewById(R.id.continuebtn);
        notNowView=(TextView)findViewById(R.id.notnow);



        continueButton.setTypeface(typeface);
        // A non-cancelable dialog, shown by RecordPurchaseTask while the purchase is reported.
        progressDialog=new ProgressDialog(InAppDiscountActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        if (getIntent().hasExtra("from")){
            from=getIntent().getStringExtra("from");
        }
        // Clears the "displaydialog" flag each time this screen opens.
        prefs.edit().putBoolean("displaydialog", false).commit();

        requestHelper=new RequestD(InAppDiscountActivity.this);

        offerData = requestHelper.getAppConditions();
       if (offerData!=null) {
            try {
                if (offerData.getDiscountScreen() != null && offerData.getDiscountScreen().getTexts() != null) {
                    messageView.setText(offerData.getDiscountScreen().getTexts().getMessage());
                    // Country codes and discount percents are parallel lists. For example, a
                    // stored code at position 2 shows the third percent. A missing code, including
                    // the "NA" default, keeps the layout's text, and an exception skips the upper
                    // text.
                    if (offerData.getCountryCodes().contains(prefs.getString("countrycode","NA"))){
                        int index=offerData.getCountryCodes().indexOf(prefs.getString("countrycode","NA"));
                        discountPercentView.setText(offerData.getDiscountScreen().getDiscountPercents().get(index));
                    }
                    upperTextView.setText(offerData.getDiscountScreen().getTexts().getUpperText());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        continueButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {


                // Ignored until the details query has come back OK on a live client.
                if (billingClient != null&&billingResult!=null&&billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    if(offerProductDetails!=null) {
                        String productId = offerProductDetails.getProductId();
                        // Micros to units: 4990000 micros gives "4.99".
                        String amountPrice = String.valueOf(offerProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0);
                        if (offerSku.equals(productId)) {
                            priceAmount = amountPrice;
                            currencyCode = offerProductDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            offerToken = offerProductDetails.getTitle();
                            mainOfferToken = productDetails.getDescription();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // "341" goes in as the code, the same value handlePurchase
                                        // stores in purchaseCode.
                                        new ContinueOfferTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, priceAmount, currencyCode, offerToken, mainOfferToken,"341");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    }


                            });

                            // Launch the flow to purchase the product
                            billingClient.launchBillingFlow(
                                    InAppDiscountActivity.this,
                                    BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(
                                                    offerProductDetails
                                            ).build()
                                    )).build());

                        }

                    }

                }



            }
        });
        // Leaves without buying and sets no result.
        notNowView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read before billing setup starts, because the details query is the first code to use
        // offerSku.
        offerSku =getIntent().getStringExtra("productid_offer");

        startBillingSetup();

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so no window outlives the activity, and ends the billing
        // connection.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (billingClient != null) {
            billingClient.endConnection();
        }

        super.onDestroy();
    }
    /**
     * OK passes each purchase to handlePurchase. ITEM_ALREADY_OWNED unlocks only if premiumSku is
     * not yet set in preferences, then restarts after 100 ms. Every other code is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // premiumSku is "unlock_premium", the same key as the first flag written
                    // below, so a later already-owned result neither rewrites the flags nor
                    // restarts the app.
                    Boolean isPremiumPurchased = prefs.getBoolean(premiumSku, false);
                    if (isPremiumPurchased){
                        //avoid calling unlock methods again
                    }else{
                        prefs.edit().putBoolean("unlock_premium",true).commit();
                        prefs.edit().putBoolean("adfree",true).commit();
                        prefs.edit().putBoolean("get_address",true).commit();
                        prefs.edit().putBoolean("upgrade_pro",true).commit();
                        // Handler() binds to the current looper, here the main one, since this
                        // runs inside runOnUiThread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Intent intent = new Intent(InAppDiscountActivity.this, SplashScreen.class);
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
                }
            });
        }
    }
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }
    /**
     * Builds the client with pending one-time purchases and automatic reconnection, with this
     * activity as the purchase listener. Products are queried only when setup reports OK, and a
     * disconnect does nothing.
     */
    private void startBillingSetup() {


        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .setListener(this) // this activity receives the purchase updates
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryOfferDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }
    private void queryOfferDetails() {
        ImmutableList<QueryProductDetailsParams.Product> productList;

// With no offer id only the base product is queried, so no offer price is ever shown.
if (offerSku==null){
    productList = ImmutableList.of(
            QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(premiumSku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
}else {
    productList = ImmutableList.of(
            QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(premiumSku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
            QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(offerSku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
}
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                // Fields and views are updated on the UI thread, where the click handler reads
                // them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored even when the query failed, which keeps the continue button
                        // inactive.
                        InAppDiscountActivity.this.billingResult=billingResult;
                        List<ProductDetails> productDetailsList = null;
                        if (productDetailsResult != null) {
                            productDetailsList = productDetailsResult.getProductDetailsList();
                        }

                        if (productDetailsList != null && !productDetailsList.isEmpty()) {
                            for (int i = 0; i < productDetailsList.size(); i++) {
                                ProductDetails productDetails = productDetailsList.get(i);
                                // Each returned entry is matched by id to the base or the offer.
                                // Any other id is skipped, and a missing entry leaves its price
                                // view unchanged.
                                if (productDetails.getProductId().equals(premiumSku)) {
                                    InAppDiscountActivity.this.productDetails = productDetails;
                                    String titleMain = InAppDiscountActivity.this.productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    priceMainView.setText(titleMain);
                                } else if ((offerSku!=null)&&(productDetails.getProductId().equals(offerSku))) {
                                    offerProductDetails = productDetails;
                                    String titleMain = InAppDiscountActivity.this.offerProductDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    priceDiscountView.setText(titleMain);
                                }
                            }

                        }
                    }
                });
            }
        });




    }

}
